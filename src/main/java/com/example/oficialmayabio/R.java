package com.example.oficialmayabio;

public final class R {

    public static final class color {
        public static int black = 2131034145;
        public static int boton = 2131034146;
        public static int boton_transparente = 2131034147;
        public static int ic_launcher_background = 2131034225;
        public static int item = 2131034226;
        public static int white = 2131034946;

        private color() {
        }
    }

    public static final class drawable {
        public static int add = 2131165304;
        public static int agregarn = 2131165305;
        public static int anadir = 2131165308;
        public static int ayuda = 2131165311;
        public static int back = 2131165312;
        public static int back1 = 2131165313;
        public static int back2 = 2131165314;
        public static int back3 = 2131165315;
        public static int back4 = 2131165316;
        public static int back5 = 2131165317;
        public static int back6 = 2131165318;
        public static int back8 = 2131165319;
        public static int back9 = 2131165320;
        public static int basura = 2131165321;
        public static int blanco = 2131165322;
        public static int blancofondo = 2131165323;
        public static int boton = 2131165324;
        public static int buscar = 2131165333;
        public static int button_rounded_green = 2131165334;
        public static int cajitaplanta = 2131165335;
        public static int calendario = 2131165336;
        public static int campana = 2131165337;
        public static int cerrar = 2131165338;
        public static int circulo = 2131165339;
        public static int conectar = 2131165359;
        public static int contorno = 2131165360;
        public static int correo = 2131165361;
        public static int cultivos = 2131165362;
        public static int cultivosv2 = 2131165363;
        public static int custom_edittext_background = 2131165364;
        public static int descarga = 2131165365;
        public static int dinero = 2131165371;
        public static int edit = 2131165372;
        public static int enviopro = 2131165373;
        public static int fondoregistro = 2131165374;
        public static int fondorl = 2131165375;
        public static int guardar = 2131165378;
        public static int historial = 2131165379;
        public static int hoja = 2131165380;
        public static int hojamas = 2131165381;
        public static int home = 2131165382;
        public static int ic_calendar = 2131165384;
        public static int ic_email = 2131165393;
        public static int ic_launcher_background = 2131165395;
        public static int ic_launcher_foreground = 2131165396;
        public static int ic_lock = 2131165397;
        public static int ic_person = 2131165408;
        public static int ic_phone = 2131165409;
        public static int icon3 = 2131165411;
        public static int inventarioalmacen = 2131165413;
        public static int jardineria = 2131165414;
        public static int logo = 2131165415;
        public static int mapita = 2131165427;
        public static int mayabio = 2131165438;
        public static int menu = 2131165446;
        public static int nav1 = 2131165484;
        public static int nav2 = 2131165485;
        public static int nav3 = 2131165486;
        public static int nota = 2131165488;
        public static int nuevo = 2131165502;
        public static int o = 2131165503;
        public static int onb1 = 2131165504;
        public static int onb2 = 2131165505;
        public static int onb3 = 2131165506;
        public static int onbor1 = 2131165507;
        public static int onbor2 = 2131165508;
        public static int onbor3 = 2131165509;
        public static int oo = 2131165510;
        public static int ooo = 2131165511;
        public static int oooo = 2131165512;
        public static int ordonpedidos = 2131165513;
        public static int organico = 2131165514;
        public static int perfil = 2131165515;
        public static int rectangulo = 2131165516;
        public static int resumenanual = 2131165517;
        public static int search = 2131165518;
        public static int senor = 2131165519;
        public static int siguiente = 2131165520;
        public static int siguienterojo = 2131165521;
        public static int telefono = 2131165522;
        public static int usodeinsumos = 2131165526;
        public static int usuario = 2131165527;
        public static int whatsapp = 2131165528;

        private drawable() {
        }
    }

    public static final class id {
        public static int Finalizar = 2131296261;
        public static int RegistroVentas = 2131296264;
        public static int Totalanual = 2131296272;
        public static int actividadText = 2131296328;
        public static int actividadesContainer = 2131296329;
        public static int actividdess = 2131296330;
        public static int addButton = 2131296333;
        public static int addPersonalButton = 2131296334;
        public static int agroecologicoText = 2131296337;
        public static int alcaldia = 2131296338;
        public static int alcaldiaLayout = 2131296339;
        public static int alcaldia_edit = 2131296340;
        public static int animationView = 2131296349;
        public static int ayuda = 2131296360;
        public static int backButton = 2131296361;
        public static int bottom_nav = 2131296369;
        public static int btnDeshacer = 2131296379;
        public static int btnDibujar = 2131296380;
        public static int btnGenerarReporte = 2131296381;
        public static int btnLimpiar = 2131296382;
        public static int btnReporteCompleto = 2131296383;
        public static int calle = 2131296387;
        public static int calleLayout = 2131296388;
        public static int calle_edit = 2131296389;
        public static int cancel_button = 2131296390;
        public static int cantidad = 2131296391;
        public static int cantidadCosechada = 2131296392;
        public static int cantidadEntra = 2131296393;
        public static int cantidadEntraText = 2131296394;
        public static int cantidadEnvio = 2131296395;
        public static int cantidadPedido = 2131296396;
        public static int cantidadSale = 2131296397;
        public static int cantidadSaleText = 2131296398;
        public static int cantidadText = 2131296399;
        public static int cantidadVendida = 2131296400;
        public static int cantidadelaborada = 2131296401;
        public static int cardView = 2131296402;
        public static int card_parcelas = 2131296403;
        public static int cards_container = 2131296404;
        public static int clienteText = 2131296419;
        public static int codeInput = 2131296424;
        public static int colonia = 2131296426;
        public static int coloniaLayout = 2131296427;
        public static int colonia_edit = 2131296428;
        public static int compradaRadio = 2131296429;
        public static int contenidoNota = 2131296434;
        public static int contenidoText = 2131296435;
        public static int correo = 2131296441;
        public static int correoLayout = 2131296442;
        public static int cosechasContainer = 2131296444;
        public static int cp = 2131296446;
        public static int cpLayout = 2131296447;
        public static int cpText = 2131296448;
        public static int cp_edit = 2131296449;
        public static int cultivoText = 2131296451;
        public static int cultivosContainer = 2131296452;
        public static int cultivosss = 2131296453;
        public static int datosGeneralesCard = 2131296460;
        public static int deleteButton = 2131296465;
        public static int descriptionText = 2131296468;
        public static int destinatario = 2131296474;
        public static int destinoText = 2131296475;
        public static int detallesText = 2131296476;
        public static int detallesactividad = 2131296477;
        public static int direccionCard = 2131296480;
        public static int direccionCompleta = 2131296481;
        public static int direccionLayout = 2131296482;
        public static int drawer_layout = 2131296498;
        public static int editButton = 2131296505;
        public static int emailText = 2131296509;
        public static int email_edit = 2131296510;
        public static int encargadoLayout = 2131296513;
        public static int encargadoText = 2131296514;
        public static int encargado_edit = 2131296515;
        public static int encargado_nombre = 2131296516;
        public static int envioProductosButton = 2131296521;
        public static int enviosContainer = 2131296522;
        public static int expandableContent = 2131296526;
        public static int fecha = 2131296529;
        public static int fechaAdquisicion = 2131296530;
        public static int fechaCosecha = 2131296531;
        public static int fechaEnvio = 2131296532;
        public static int fechaFin = 2131296533;
        public static int fechaFinLayout = 2131296534;
        public static int fechaInicio = 2131296535;
        public static int fechaInicioLayout = 2131296536;
        public static int fechaNota = 2131296537;
        public static int fechaText = 2131296538;
        public static int fechaelaboracioncompra = 2131296539;
        public static int formCard = 2131296553;
        public static int funcion = 2131296557;
        public static int funcionText = 2131296558;
        public static int guardarButton = 2131296567;
        public static int hectareasAgroecologico = 2131296570;
        public static int hectareasText = 2131296571;
        public static int historial = 2131296574;
        public static int homehome = 2131296577;
        public static int insumosContainer = 2131296592;
        public static int insumosss = 2131296593;
        public static int inventarioButton = 2131296594;
        public static int inventarioContainer = 2131296595;
        public static int irfechassiembra = 2131296598;
        public static int kgRadio = 2131296603;
        public static int loginButton = 2131296615;
        public static int logo = 2131296616;
        public static int logoImageView = 2131296617;
        public static int logout_container = 2131296618;
        public static int loteText = 2131296619;
        public static int map = 2131296622;
        public static int mapContainer = 2131296623;
        public static int mapFragment = 2131296624;
        public static int menu_button = 2131296680;
        public static int menu_items = 2131296681;
        public static int menu_logo = 2131296682;
        public static int nactividad = 2131296717;
        public static int navIndicator = 2131296718;
        public static int nav_view = 2131296719;
        public static int nfechaactividad = 2131296730;
        public static int nombreCliente = 2131296733;
        public static int nombreInsumoText = 2131296734;
        public static int nombreParcela = 2131296735;
        public static int nombreParcelaText = 2131296736;
        public static int nombrePersonal = 2131296737;
        public static int nombreProducto = 2131296738;
        public static int nombreSemilla = 2131296739;
        public static int nombreText = 2131296740;
        public static int nombreproductobioinsumo = 2131296741;
        public static int notas = 2131296745;
        public static int notasContainer = 2131296746;
        public static int notification_icon = 2131296748;
        public static int numParcelasText = 2131296751;
        public static int num_parcelas = 2131296752;
        public static int numero = 2131296753;
        public static int numeroLayout = 2131296754;
        public static int numeroLote = 2131296755;
        public static int numero_edit = 2131296756;
        public static int ordenPedidosButton = 2131296774;
        public static int origenGroup = 2131296775;
        public static int origenText = 2131296776;
        public static int parcelaText = 2131296782;
        public static int parcelasCard = 2131296783;
        public static int parcelasContainer = 2131296784;
        public static int parcelasLayout = 2131296785;
        public static int parcelas_edit = 2131296786;
        public static int passwordInput = 2131296791;
        public static int passwordLayout = 2131296792;
        public static int pedidos = 2131296796;
        public static int pedidosContainer = 2131296797;
        public static int perfillll = 2131296800;
        public static int permanenteRadio = 2131296801;
        public static int personal = 2131296802;
        public static int personalContainer = 2131296803;
        public static int phoneInput = 2131296804;
        public static int phoneLayout = 2131296805;
        public static int phoneText = 2131296806;
        public static int plantulas = 2131296808;
        public static int primerAnio = 2131296812;
        public static int primerAnioText = 2131296813;
        public static int producto = 2131296814;
        public static int productoClienteText = 2131296815;
        public static int productoCosechado = 2131296816;
        public static int productoCultivo = 2131296817;
        public static int productoDestinoText = 2131296818;
        public static int productoParcela = 2131296819;
        public static int productoText = 2131296820;
        public static int productorLayout = 2131296821;
        public static int productorText = 2131296822;
        public static int productor_edit = 2131296823;
        public static int productor_nombre = 2131296824;
        public static int propiaRadio = 2131296827;
        public static int quedaInventario = 2131296828;
        public static int quedaInventarioText = 2131296829;
        public static int registarcantidadsemilla = 2131296833;
        public static int registarcultivo = 2131296834;
        public static int registerButton = 2131296835;
        public static int registerLink = 2131296836;
        public static int registrafechasiembra = 2131296837;
        public static int registroCosechas = 2131296838;
        public static int resendCode = 2131296840;
        public static int responsable = 2131296841;
        public static int responsableCosecha = 2131296842;
        public static int responsableText = 2131296843;
        public static int resumenAnualButton = 2131296845;
        public static int resumenContainer = 2131296846;
        public static int saveButton = 2131296856;
        public static int save_button = 2131296857;
        public static int searchBox = 2131296868;
        public static int searchButton = 2131296869;
        public static int segundoAnio = 2131296880;
        public static int segundoAnioText = 2131296881;
        public static int semillasContainer = 2131296885;
        public static int siembrasContainer = 2131296892;
        public static int spinnerReportes = 2131296905;
        public static int subtitleDatosGenerales = 2131296926;
        public static int subtitleDireccion = 2131296927;
        public static int subtitleGenerales = 2131296928;
        public static int subtitleParcelas = 2131296929;
        public static int superficie = 2131296930;
        public static int superficieLayout = 2131296931;
        public static int superficieText = 2131296932;
        public static int superficie_edit = 2131296933;
        public static int telefonoLayout = 2131296949;
        public static int temporalRadio = 2131296950;
        public static int tercerAnio = 2131296951;
        public static int tercerAnioText = 2131296952;
        public static int textView = 2131296961;
        public static int tipoPersonalGroup = 2131296972;
        public static int tipoText = 2131296973;
        public static int titleText = 2131296976;
        public static int titleTextView = 2131296977;
        public static int tituloNota = 2131296979;
        public static int tituloText = 2131296980;
        public static int totalAnualText = 2131296984;
        public static int totalProducido = 2131296985;
        public static int totalProducidoText = 2131296986;
        public static int totalVendido = 2131296987;
        public static int totalVendidoText = 2131296988;
        public static int unidadMedidaGroup = 2131297002;
        public static int unidadText = 2131297003;
        public static int unidadesRadio = 2131297004;
        public static int variedad = 2131297009;
        public static int variedadText = 2131297010;
        public static int ventasContainer = 2131297011;
        public static int verifyCodeButton = 2131297012;
        public static int viewPager = 2131297014;
        public static int welcome_message = 2131297024;
        public static int whatsappLayout = 2131297026;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_actividades = 2131492892;
        public static int activity_ayuda = 2131492893;
        public static int activity_completar_datos = 2131492894;
        public static int activity_cosechas = 2131492895;
        public static int activity_cultivos = 2131492896;
        public static int activity_envio_productos = 2131492897;
        public static int activity_fechas_siembra = 2131492898;
        public static int activity_historial = 2131492899;
        public static int activity_insumos = 2131492900;
        public static int activity_inventario_almacen = 2131492901;
        public static int activity_login = 2131492902;
        public static int activity_main = 2131492903;
        public static int activity_menu = 2131492904;
        public static int activity_notas = 2131492905;
        public static int activity_onboarding = 2131492906;
        public static int activity_orden_pedidos = 2131492907;
        public static int activity_parcelas = 2131492908;
        public static int activity_perfil = 2131492909;
        public static int activity_personal = 2131492910;
        public static int activity_registrar_actividades = 2131492911;
        public static int activity_registrar_cultivos = 2131492912;
        public static int activity_registrar_envio_productos = 2131492913;
        public static int activity_registrar_fechas_siembra = 2131492914;
        public static int activity_registrar_insumos = 2131492915;
        public static int activity_registrar_inventario_almacen = 2131492916;
        public static int activity_registrar_orden_pedidos = 2131492917;
        public static int activity_registrar_parcela = 2131492918;
        public static int activity_registrar_personal = 2131492919;
        public static int activity_registrar_semillas = 2131492920;
        public static int activity_registro = 2131492921;
        public static int activity_registro_cosechas = 2131492922;
        public static int activity_registro_nota = 2131492923;
        public static int activity_registro_resumen_venta = 2131492924;
        public static int activity_registro_ventas = 2131492925;
        public static int activity_resumen_ventas = 2131492926;
        public static int activity_semillas = 2131492927;
        public static int activity_ventas = 2131492928;
        public static int activity_verificacion = 2131492929;
        public static int dialog_edit_profile = 2131492951;
        public static int item_actividades = 2131492954;
        public static int item_cosecha = 2131492955;
        public static int item_cultivos = 2131492956;
        public static int item_envio = 2131492957;
        public static int item_fechas_siembra = 2131492958;
        public static int item_insumos = 2131492959;
        public static int item_inventario = 2131492960;
        public static int item_nota = 2131492961;
        public static int item_orden_pedidos = 2131492962;
        public static int item_parcela = 2131492963;
        public static int item_personal = 2131492964;
        public static int item_resumen_ventas = 2131492965;
        public static int item_semilla = 2131492966;
        public static int item_ventas = 2131492967;
        public static int onboarding_slide1 = 2131493041;
        public static int onboarding_slide2 = 2131493042;
        public static int onboarding_slide3 = 2131493043;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int cargaplantla = 2131755008;
        public static int des = 2131755009;
        public static int deslizar = 2131755010;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131820574;
        public static int default_web_client_id = 2131820612;
        public static int firebase_database_url = 2131820621;
        public static int gcm_defaultSenderId = 2131820622;
        public static int google_api_key = 2131820623;
        public static int google_app_id = 2131820624;
        public static int google_crash_reporting_api_key = 2131820625;
        public static int google_storage_bucket = 2131820626;
        public static int navigation_drawer_close = 2131820770;
        public static int navigation_drawer_open = 2131820771;
        public static int project_id = 2131820777;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_OFICIALMAYABIO = 2131886200;
        public static int EditTextTheme = 2131886371;
        public static int MenuItemStyle = 2131886392;
        public static int MenuItemTextStyle = 2131886393;
        public static int Theme_OFICIALMAYABIO = 2131886713;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {
        }
    }

    private R() {
    }
}
