package com.garmefen.play.ui.countryselector

// A grid picker of FavoritesSelectorActivity that nothing calls; it needs a view model, a state class and three
// composables that no file holds, so this file stays out of the build (tools/not-compiled.txt).

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StationsGrid(uiState: UiState, viewModel: FavoritesSelectorViewModel) {
    // On every keystroke the search text is stored before searchStations runs.
    Scaffold(
        containerColor = Color.Black,

        topBar = {
            TopAppBar(
                title = {

                    SearchTextField(uiState.searchText, onValueChange = { it ->
                        viewModel.setSearchText(it);
                        viewModel.searchStations();
                    })
                },

                )
        },

        bottomBar = {
            BottomAppBar(
                containerColor = Color.Transparent,
            ) {
                // The label is formatted with the number of selected stations and
                // RECOMMENDED_COUNT, in that order.
                TopLevelButton(
                    modifier = Modifier.padding(16.dp).fillMaxWidth(),
                    text = StringsManager.instance.getString(
                        R.string.an_save,
                        uiState.selectedStations.size, RECOMMENDED_COUNT
                    ),
                ) {
                    viewModel.saveFavorites()
                }
            }


        },
        content = { paddingValues ->


            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 140.dp),
                contentPadding = paddingValues
            ) {
                // A card shows as selected when an equal station is in selectedStations. Taps
                // go to the view model, which decides the new selection. GridCells.Adaptive
                // fits as many columns of at least 140dp as it can, for example two 200dp
                // columns on a 400dp screen.
                items(uiState.stations.size) { index ->
                    IconPickerCard(
                        item = uiState.stations[index],
                        selected = uiState.selectedStations.contains(uiState.stations[index]),
                        onClick = { station ->
                            viewModel.selectStation(station)


                        }
                    )
                }
            }

        }
    );

}
