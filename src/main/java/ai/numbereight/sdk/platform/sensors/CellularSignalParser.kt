/*
 * Lets callers write cellInfo.toSignal() and signalStrength.parseStrength() as extensions, null
 * receivers included, by passing each receiver to the matching function of CellularSignalSensor2.
 */
package ai.numbereight.sdk.platform.sensors

import ai.numbereight.sdk.types.NESignal
import android.telephony.CellInfo
import android.telephony.SignalStrength

/**
 * Extension forms of the cell parsing in [CellularSignalSensor2].
 */
internal class CellularSignalParser {
    companion object {
        fun CellInfo?.toSignal(): NESignal = CellularSignalSensor2.toSignal(this)

        fun SignalStrength?.parseStrength(): Int? = CellularSignalSensor2.parseStrength(this)
    }
}
