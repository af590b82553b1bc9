package ai.numbereight.insights;

public final class R {
  private R() {
  }

  public static final class id {
    public static final int view_tree_lifecycle_owner = 0x7f0a052e;

    private id() {
    }
  }

  public static final class raw {
    public static final int bias_vector_c_layer1 = 0x7f120001;

    public static final int bias_vector_c_layer2 = 0x7f120002;

    public static final int bias_vector_f_layer1 = 0x7f120003;

    public static final int bias_vector_f_layer2 = 0x7f120004;

    public static final int bias_vector_i_layer1 = 0x7f120005;

    public static final int bias_vector_i_layer2 = 0x7f120006;

    public static final int bias_vector_o_layer1 = 0x7f120007;

    public static final int bias_vector_o_layer2 = 0x7f120008;

    public static final int dense_layer_bias = 0x7f12000b;

    public static final int dense_layer_weights = 0x7f12000c;

    public static final int indoor_outdoor = 0x7f12000f;

    public static final int location_alias = 0x7f1201f6;

    public static final int place_penalty = 0x7f1201f7;

    public static final int recurrent_weight_matrix_c_layer1 = 0x7f1201f8;

    public static final int recurrent_weight_matrix_c_layer2 = 0x7f1201f9;

    public static final int recurrent_weight_matrix_f_layer1 = 0x7f1201fa;

    public static final int recurrent_weight_matrix_f_layer2 = 0x7f1201fb;

    public static final int recurrent_weight_matrix_i_layer1 = 0x7f1201fc;

    public static final int recurrent_weight_matrix_i_layer2 = 0x7f1201fd;

    public static final int recurrent_weight_matrix_o_layer1 = 0x7f1201fe;

    public static final int recurrent_weight_matrix_o_layer2 = 0x7f1201ff;

    public static final int situation_home = 0x7f120200;

    public static final int situation_other = 0x7f120201;

    public static final int situation_travelling = 0x7f120202;

    public static final int situation_work = 0x7f120203;

    public static final int weight_matrix_c_layer1 = 0x7f120204;

    public static final int weight_matrix_c_layer2 = 0x7f120205;

    public static final int weight_matrix_f_layer1 = 0x7f120206;

    public static final int weight_matrix_f_layer2 = 0x7f120207;

    public static final int weight_matrix_i_layer1 = 0x7f120208;

    public static final int weight_matrix_i_layer2 = 0x7f120209;

    public static final int weight_matrix_o_layer1 = 0x7f12020a;

    public static final int weight_matrix_o_layer2 = 0x7f12020b;

    private raw() {
    }
  }

  public static final class string {
    public static final int androidx_startup = 0x7f130165;

    private string() {
    }
  }
}
