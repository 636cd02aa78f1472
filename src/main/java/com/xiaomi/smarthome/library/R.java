package com.xiaomi.smarthome.library;

public final class R {
    public static final class xml {
        public static final int file_paths_export = com.xiaomi.tools.bleconnector.R.xml.file_paths_export;
    }

    public static final class string {
        public static final int setting_lang_for_shop = com.xiaomi.tools.bleconnector.R.string.setting_lang_for_shop;
        public static final int setting_lang_for_shop_new = com.xiaomi.tools.bleconnector.R.string.setting_lang_for_shop_new;
        public static final int settings_language = com.xiaomi.tools.bleconnector.R.string.settings_language;
        public static final int settings_language_ar = com.xiaomi.tools.bleconnector.R.string.settings_language_ar;
        public static final int settings_language_cs = com.xiaomi.tools.bleconnector.R.string.settings_language_cs;
        public static final int settings_language_de = com.xiaomi.tools.bleconnector.R.string.settings_language_de;
        public static final int settings_language_default = com.xiaomi.tools.bleconnector.R.string.settings_language_default;
        public static final int settings_language_el = com.xiaomi.tools.bleconnector.R.string.settings_language_el;
        public static final int settings_language_es = com.xiaomi.tools.bleconnector.R.string.settings_language_es;
        public static final int settings_language_es_us = com.xiaomi.tools.bleconnector.R.string.settings_language_es_us;
        public static final int settings_language_fi = com.xiaomi.tools.bleconnector.R.string.settings_language_fi;
        public static final int settings_language_fr = com.xiaomi.tools.bleconnector.R.string.settings_language_fr;
        public static final int settings_language_hu = com.xiaomi.tools.bleconnector.R.string.settings_language_hu;
        public static final int settings_language_id = com.xiaomi.tools.bleconnector.R.string.settings_language_id;
        public static final int settings_language_it = com.xiaomi.tools.bleconnector.R.string.settings_language_it;
        public static final int settings_language_iw = com.xiaomi.tools.bleconnector.R.string.settings_language_iw;
        public static final int settings_language_ja = com.xiaomi.tools.bleconnector.R.string.settings_language_ja;
        public static final int settings_language_ko = com.xiaomi.tools.bleconnector.R.string.settings_language_ko;
        public static final int settings_language_nb = com.xiaomi.tools.bleconnector.R.string.settings_language_nb;
        public static final int settings_language_nl = com.xiaomi.tools.bleconnector.R.string.settings_language_nl;
        public static final int settings_language_pl = com.xiaomi.tools.bleconnector.R.string.settings_language_pl;
        public static final int settings_language_pt = com.xiaomi.tools.bleconnector.R.string.settings_language_pt;
        public static final int settings_language_pt_pt = com.xiaomi.tools.bleconnector.R.string.settings_language_pt_pt;
        public static final int settings_language_ro = com.xiaomi.tools.bleconnector.R.string.settings_language_ro;
        public static final int settings_language_ru = com.xiaomi.tools.bleconnector.R.string.settings_language_ru;
        public static final int settings_language_sk = com.xiaomi.tools.bleconnector.R.string.settings_language_sk;
        public static final int settings_language_sv = com.xiaomi.tools.bleconnector.R.string.settings_language_sv;
        public static final int settings_language_th = com.xiaomi.tools.bleconnector.R.string.settings_language_th;
        public static final int settings_language_tr = com.xiaomi.tools.bleconnector.R.string.settings_language_tr;
        public static final int settings_language_uk = com.xiaomi.tools.bleconnector.R.string.settings_language_uk;
        public static final int settings_language_us = com.xiaomi.tools.bleconnector.R.string.settings_language_us;
        public static final int settings_language_vi = com.xiaomi.tools.bleconnector.R.string.settings_language_vi;
        public static final int settings_language_zh = com.xiaomi.tools.bleconnector.R.string.settings_language_zh;
        public static final int settings_language_zh_hk = com.xiaomi.tools.bleconnector.R.string.settings_language_zh_hk;
        public static final int settings_language_zh_rtw = com.xiaomi.tools.bleconnector.R.string.settings_language_zh_rtw;
    }

    public static final class raw {
        public static final int smarthome_countries = com.xiaomi.tools.bleconnector.R.raw.smarthome_countries;
        public static final int smarthome_countries_cn = com.xiaomi.tools.bleconnector.R.raw.smarthome_countries_cn;
    }
}
