/*
 * Defines, as string constants, the SQLite schema of the program's database: table and column
 * names, CREATE TABLE and CREATE INDEX statements, per-table FIELDS arrays that pair column names
 * with type tags, and versioned upgrade statements. The CREATE TABLE strings are built by joining
 * the column constants, so the DDL and the FIELDS arrays share the same name strings. CREATE_SQLS
 * gathers the statements that build the current schema on an empty database, with each table ahead
 * of its indexes. UPGRADE_SQL pairs a schema version with the statements that move an older
 * database forward. Several of those statements are derived from the current CREATE strings by
 * text replacement, so that a table created at an older version gets only the columns it had at
 * that version.
 */
package com.elvario.database;

/**
 * No instances are needed, since every member is a static String or String array, initialized top
 * to bottom when the class is first used. Java rejects a static initializer that reads a field
 * declared further down by its simple name. So each derived field must stay below every field it
 * reads: the tbduzen2 statements, the older-version variants, CREATE_SQLS and UPGRADE_SQL.
 */
public class TS {
	// TABLOLAR
	public static final String TBGRUP = "tbgrup";
	public static final String GR_ID = "gr_id";
	public static final String GR_ADI = "gr_adi";
	public static final String GR_DIAGRAM = "gr_diagram";
	public static final String GR_PARENT_ID = "gr_parent_id";
	public static final String GR_SIRA = "gr_sira";
	public static final String GR_IZAHAT = "gr_izahat";
	public static final String GR_RESIM_YOLU = "gr_resim_yolu";
	public static final String GR_TRANSFER = "gr_transfer";
	/**
	 * Columns of tbgrupstok. Its only index covers the pair gs_grupstok and gs_stok, and both the
	 * table and the index enter UPGRADE_SQL at version 29.
	 */
	public static final String TBGRUPSTOK = "tbgrupstok";
	public static final String GS_ID = "gs_id";
	public static final String GS_GRUPSTOK = "gs_grupstok";
	public static final String GS_STOK = "gs_stok";
	public static final String GS_MIKTAR = "gs_miktar";
	public static final String GS_BIRIM = "gs_birim";
	public static final String GS_FIYAT = "gs_fiyat";
	
	/**
	 * Columns of tbalantanim, created at version 9 and indexed only by its primary key.
	 */
	public static final String TBALANTANIM = "tbalantanim";
	public static final String AT_ID = "at_id";
	public static final String AT_TANIM = "at_tanim";
	public static final String AT_ALAN = "at_alan";
	
	/**
	 * Columns of tbayarlar, which holds an ay_alan text with three value columns of different
	 * types. In the CREATE statement ay_degerint and ay_degerflo are NOT NULL with defaults 0 and
	 * 0.0, while ay_degerstr may be NULL. A row inserted with only ay_alan therefore reads 0, 0.0
	 * and NULL.
	 */
	public static final String TBAYARLAR = "tbayarlar";
	public static final String AY_NO = "ay_no";
	public static final String AY_ALAN = "ay_alan";
	public static final String AY_DEGERSTR = "ay_degerstr";
	public static final String AY_DEGERINT = "ay_degerint";
	public static final String AY_DEGERFLO = "ay_degerflo";
	/**
	 * Columns of tbbelge. Six of them are missing from the table rebuilt at version 14 and are
	 * appended later by ALTER statements: bl_muhonay (17), bl_seribelgeno and bl_belgeno (28),
	 * bl_pskull (33), bl_uuid (37) and bl_siparisdurum (42). Their physical position in an
	 * upgraded table therefore differs from their position in a freshly created one.
	 */
	public static final String TBBELGE = "tbbelge";
	public static final String BL_ID = "bl_id";
	public static final String BL_IZAHAT = "bl_izahat";
	public static final String BL_MUHONAY = "bl_muhonay";
	public static final String BL_SERIBELGENO = "bl_seribelgeno";
	public static final String BL_BELGENO = "bl_belgeno";
	public static final String BL_DURUM = "bl_durum";
	public static final String BL_CRNO = "bl_crno";
	public static final String BL_CRSUBE = "bl_crsube";
	public static final String BL_PSNO = "bl_psno";
	public static final String BL_PSKULL = "bl_pskull";
	public static final String BL_ONLINE = "bl_online";
	public static final String BL_ODEMESEKLI = "bl_odemesekli";
	public static final String BL_ODEME = "bl_odeme";
	public static final String BL_ACIKLAMA = "bl_aciklama";
	public static final String BL_KUR = "bl_kur";
	public static final String BL_DOVIZ = "bl_doviz";
	public static final String BL_CARIKUR = "bl_carikur";
	public static final String BL_CARIDOVIZ = "bl_caridoviz";
	public static final String BL_UUID = "bl_uuid";
	public static final String BL_TUTAR = "bl_tutar";
	public static final String BL_ALTISKONTO = "bl_altiskonto";
	public static final String BL_SIPARISDURUM = "bl_siparisdurum";
	public static final String BL_TARIH = "bl_tarih";
	/**
	 * Columns of tbbirimtur, created at version 15. The table's DDL string and its two index
	 * strings spell these names literally instead of using the constants.
	 */
	public static final String TBBIRIMTUR = "tbbirimtur";
	public static final String BR_NO = "br_no";
	public static final String BR_ADI = "br_adi";
	public static final String BR_ULUSLARARASIKODU = "br_uluslararasikodu";
	public static final String BR_HKS_KOD = "br_hks_kod";
	/**
	 * Columns of tbbanka, which has separate single-column indexes on bn_bankano and bn_sube.
	 */
	public static final String TBBANKA = "tbbanka";
	public static final String BN_ID = "bn_id";
	public static final String BN_BANKANO = "bn_bankano";
	public static final String BN_HESAPTURU = "bn_hesapturu";
	public static final String BN_DURUM = "bn_durum";
	public static final String BN_SUBE = "bn_sube";
	/**
	 * Columns of tbbankaisim, whose CREATE statement defines no index beyond the primary key.
	 */
	public static final String TBBANKAISIM = "tbbankaisim";
	public static final String BNISIM_ID = "bnisim_id";
	public static final String BNISIM_AD = "bnisim_ad";
	public static final String BNISIM_SUBE = "bnisim_sube";
	/**
	 * The Java name TBBANKAKK differs from its value: the table is tbbankakredikarti. Its KK_
	 * columns share a prefix with the tbkredikart columns declared further down, but every KK_
	 * string is distinct, so no column name repeats across the two tables.
	 */
	public static final String TBBANKAKK = "tbbankakredikarti";
	public static final String KK_NO = "kk_no";
	public static final String KK_ADI = "kk_adi";
	public static final String KK_BANKAID = "kk_bankaid";
	public static final String KK_KOD = "kk_kod";
	public static final String KK_TUR = "kk_tur";
	/**
	 * Columns of tbbankakredikartiplan. bkp_kartid has a plain index, and the unique index allows
	 * each bkp_kod once per bkp_sube.
	 */
	public static final String TBBANKAKKPLAN = "tbbankakredikartiplan";
	public static final String BKP_ID = "bkp_id";
	public static final String BKP_KARTID = "bkp_kartid";
	public static final String BKP_ADI = "bkp_adi";
	public static final String BKP_KOD = "bkp_kod";
	public static final String BKP_SUBE = "bkp_sube";
	/**
	 * Columns of tbnakit. nk_kur and nk_birim reach tables older than version 25 through that
	 * version's ALTER statements.
	 */
	public static final String TBNAKIT = "tbnakit";
	public static final String NK_ID = "nk_id";
	public static final String NK_BELGEID = "nk_belgeid";
	public static final String NK_TUTAR = "nk_tutar";
	public static final String NK_KUR = "nk_kur";
	public static final String NK_BIRIM = "nk_birim";
	public static final String NK_IZAHAT = "nk_izahat";
    public static final String TBKREDIKART = "tbkredikart";
    /**
     * Columns of tbkredikart. kk_kur and kk_birim reach older tables at version 26. kk_bankano,
     * kk_posid and kk_planid are plain integers with no index in this schema.
     */
    public static final String KK_ID = "kk_id";
    public static final String KK_BELGEID = "kk_belgeid";
    public static final String KK_TUTAR = "kk_tutar";
    public static final String KK_KUR = "kk_kur";
    public static final String KK_BIRIM = "kk_birim";
    public static final String KK_BANKANO = "kk_bankano";
    public static final String KK_POSID = "kk_posid";
    public static final String KK_PLANID = "kk_planid";
    public static final String KK_TAKSITSAY = "kk_taksitsay";
    public static final String KK_IZAHAT = "kk_izahat";
	/**
	 * Columns of tbcari. The unique index on cr_kod and cr_sube lets one cr_kod repeat under
	 * different cr_sube values but not within one.
	 */
	public static final String TBCARI = "tbcari";
	public static final String CR_NO = "cr_no";
	public static final String CR_KOD = "cr_kod";
	public static final String CR_ADI = "cr_adi";
	public static final String CR_ADRES = "cr_adres";
	public static final String CR_TEL = "cr_tel";
	public static final String CR_CEP = "cr_cep";
	public static final String CR_TURU = "cr_turu";
	public static final String CR_GRUP = "cr_grup";
	public static final String CR_DURUM = "cr_durum";
	public static final String CR_DOVIZ = "cr_doviz";
	public static final String CR_ISKONTO = "cr_iskonto";
	public static final String CR_ODEMESEKLI = "cr_odemesekli";
	public static final String CR_SUBE = "cr_sube";
	/**
	 * The OK_ columns serve two tables, tbozelkodcari and tbozelkodstok. Their CREATE statements
	 * differ only in the table name, so TBOZELKODSTOK has no column constants of its own.
	 */
	public static final String TBOZELKODCARI = "tbozelkodcari";
	public static final String OK_NO = "ok_no";
	public static final String OK_OZELKOD = "ok_ozelkod";
	public static final String OK_KODNO = "ok_kodno";
	public static final String OK_SUBE = "ok_sube";
	public static final String TBOZELKODSTOK = "tbozelkodstok";
	/**
	 * Columns of tbcaridetay. Neither of its indexes is unique, so the same crdetay_cr_no,
	 * crdetay_izahat and crdetay_deger triple can be stored more than once.
	 */
	public static final String TBCARIDETAY = "tbcaridetay";
	public static final String CRDETAY_ID = "crdetay_id";
	public static final String CRDETAY_CR_NO = "crdetay_cr_no";
	public static final String CRDETAY_IZAHAT = "crdetay_izahat";
	public static final String CRDETAY_DEGER = "crdetay_deger";
	/**
	 * Columns of tbsepet. Upgrades at versions 4, 7, 9, 20, 29, 34, 38 and 40 append many of these
	 * in that order, so an upgraded table's column order differs from CREATE_TBSEPET. An INSERT
	 * without a column list would put values into different columns on old and new databases.
	 */
	public static final String TBSEPET = "tbsepet";
	public static final String SP_ID = "sp_id";
	public static final String SP_SERVERID = "sp_serverid";
	public static final String SP_BELGEID = "sp_belgeid";
	public static final String SP_SATICI = "sp_satici";
	public static final String SP_URNO = "sp_urno";
	public static final String SP_ADET = "sp_adet";
	public static final String SP_FIYAT = "sp_fiyat";
	public static final String SP_BIRIM = "sp_birim";
	public static final String SP_KDV = "sp_kdv";
	public static final String SP_URUNKUR = "sp_urunkur";
	public static final String SP_URUNFIYAT = "sp_urunfiyat";
	public static final String SP_URUNPARABIRIMI = "sp_urunparabirimi";
	public static final String SP_PARABIRIMI = "sp_parabirimi";
	public static final String SP_ACIKLAMA = "sp_aciklama";
	public static final String SP_ISKONTO = "sp_iskonto";
	public static final String SP_ISKONTO2 = "sp_iskonto2";
	public static final String SP_ISKONTO3 = "sp_iskonto3";
	public static final String SP_ISKONTO4 = "sp_iskonto4";
	public static final String SP_DURUM = "sp_durum";
	public static final String SP_IPTAL = "sp_iptal";
	public static final String SP_URUNSIRA = "sp_urunsira";
	public static final String SP_GRUPSIRA = "sp_grupsira";
	public static final String SP_STOKSIRA = "sp_stoksira";
	public static final String SP_SIPARISDURUM = "sp_siparisdurum";
	/**
	 * Columns of tbcaribakiye. The unique index over cb_crid, cb_carisube, cb_yer and cb_yerid
	 * lets each combination of those four values appear in only one row.
	 */
	public static final String TBCARIBAKIYE = "tbcaribakiye";
	public static final String CB_ID = "cb_id";
	public static final String CB_CRID = "cb_crid";
	public static final String CB_CARISUBE = "cb_carisube";
	public static final String CB_YER = "cb_yer";
	public static final String CB_YERID = "cb_yerid";
	public static final String CB_BAKIYE = "cb_bakiye";
	public static final String CB_TARIH = "cb_tarih";
	/**
	 * Columns of tbmasayerlesim, indexed on my_subeno only. my_ikontipi and my_dondur reach older
	 * tables at versions 10 and 11.
	 */
	public static final String TBMASAYERLESIM = "tbmasayerlesim";
	public static final String MY_ID = "my_id";
	public static final String MY_BOLGE = "my_bolge";
	public static final String MY_ACIKLAMA = "my_aciklama";
	public static final String MY_SOL = "my_sol";
	public static final String MY_UST = "my_ust";
	public static final String MY_GENISLIK = "my_genislik";
	public static final String MY_SUBENO = "my_subeno";
	public static final String MY_CARINO = "my_carino";
	public static final String MY_ADI = "my_adi";
	public static final String MY_KACKISILIK = "my_kackisilik";
	public static final String MY_IKONTIPI = "my_ikontipi";
	public static final String MY_DONDUR = "my_dondur";
	/**
	 * Columns of tbduzen. The same constants also name the columns of tbduzen2, whose DDL is made
	 * from tbduzen's strings by renaming the table, so both tables get the same column set.
	 */
	public static final String TBDUZEN = "tbduzen";
	public static final String DZ_ID = "dz_id";
	public static final String DZ_ALAN = "dz_alan";
	public static final String DZ_TABLO = "dz_tablo";
	public static final String DZ_ACIKLAMA = "dz_aciklama";
	public static final String DZ_SOL = "dz_sol";
	public static final String DZ_UST = "dz_ust";
	public static final String DZ_GENISLIK = "dz_genislik";
	public static final String DZ_YUKSEKLIK = "dz_yukseklik";
	public static final String DZ_HIZALAMA = "dz_hizalama";
	public static final String DZ_SUBENO = "dz_subeno";
	public static final String DZ_DIZAYNISMI = "dz_dizaynismi";
	public static final String DZ_DIZAYNNO = "dz_dizaynno";
	public static final String DZ_SQL = "dz_sql";
	/**
	 * Columns of tbsubeayar. HESAPFISI_SECIM, HESAPFISI_AYAR1, ADISYON_SECIM and ADISYON_AYAR1
	 * lack the SA_ prefix, but CREATE_TBSUBEAYAR shows they belong to this table.
	 */
	public static final String TBSUBEAYAR = "tbsubeayar";
	public static final String SA_ID = "sa_id";
	public static final String SA_SUBE = "sa_sube";
	public static final String HESAPFISI_SECIM = "hesapfisi_secim";
	public static final String HESAPFISI_AYAR1 = "hesapfisi_ayar1";
	public static final String SA_DOKUNMATIK_EKRAN_AYARLARI = "sa_dokunmatik_ekran_ayarlari";
	public static final String SA_ORTAK_FIYAT = "sa_ortak_fiyat";
	public static final String SA_VARSAYILAN_FIYAT = "sa_varsayilan_fiyat";
	public static final String ADISYON_SECIM = "adisyon_secim";
	public static final String ADISYON_AYAR1 = "adisyon_ayar1";
	/**
	 * Columns of tbpersonel. ps_satissifre was added at version 9, and ps_kulladi and ps_sifre at
	 * version 32.
	 */
	public static final String TBPERSONEL = "tbpersonel";
	public static final String PS_NO = "ps_no";
	public static final String PS_ADI = "ps_adi";
	public static final String PS_SATISSIFRE = "ps_satissifre";
	public static final String PS_KULLADI = "ps_kulladi";
	public static final String PS_SIFRE = "ps_sifre";
	/**
	 * Columns of tbcarisube. cs_crno is the indexed column, and cs_sube is declared TEXT in the
	 * CREATE statement although most other sube columns are INTEGER.
	 */
	public static final String TBCARISUBE = "tbcarisube";
	public static final String CS_ID = "cs_id";
	public static final String CS_CRNO = "cs_crno";
	public static final String CS_SUBE = "cs_sube";
	public static final String CS_KOD = "cs_kod";
	public static final String CS_ADRES = "cs_adres";
	/**
	 * Columns of tburun. TBURUN_INDEX makes the pair ur_sube and ur_kod unique. ur_transfer is NOT
	 * NULL with an empty-string default, both in CREATE_TBURUN and in the version 16 upgrade.
	 */
	public static final String TBURUN = "tburun";
	public static final String UR_NO = "ur_no";
	public static final String UR_KOD = "ur_kod";
	public static final String UR_TRANSFER = "ur_transfer";
	public static final String UR_SUBE = "ur_sube";
	public static final String UR_ADI = "ur_adi";
	public static final String UR_ADI2 = "ur_adi2";
	public static final String UR_GRUP = "ur_grup";
	public static final String UR_GRUP2 = "ur_grup2";
	public static final String UR_RESIM = "ur_resim";
	public static final String UR_KULLBIRIM = "ur_kullbirim";
	public static final String UR_TIPI = "ur_tipi";
	public static final String UR_DEPO = "ur_depo";
	public static final String UR_KDV = "ur_kdv";
	public static final String UR_FIYAT = "ur_fiyat";
	public static final String UR_FAVORI = "ur_favori";
	public static final String UR_OZELKOD = "ur_ozelkod";
	public static final String UR_OZELKOD2 = "ur_ozelkod2";
	public static final String UR_OZELKOD3 = "ur_ozelkod3";
	public static final String UR_OZELKOD4 = "ur_ozelkod4";
	public static final String UR_OZELKOD5 = "ur_ozelkod5";
	public static final String UR_OZELKOD6 = "ur_ozelkod6";
	public static final String UR_ACIKLAMA = "ur_aciklama";
	public static final String UR_DOVIZ = "ur_doviz";
	public static final String UR_SIPARISDURUM = "ur_siparisdurum";
	public static final String UR_GARANTISURE = "ur_garantisure";
	/**
	 * Columns of tburunbirim: ten numbered bi_satisfiyat columns, each paired with a
	 * bi_satisfiyatNdoviz TEXT column of the same number, plus the other numeric and barcode
	 * fields. The unique index named ikileme keys rows on bi_urno, bi_birim and bi_sube.
	 */
	public static final String TBURUNBIRIM = "tburunbirim";
	public static final String BI_NO = "bi_no";
	public static final String BI_URNO = "bi_urno";
	public static final String BI_BIRIM = "bi_birim";
	public static final String BI_CARPAN = "bi_carpan";
	public static final String BI_MAALIYET = "bi_maaliyet";
	public static final String BI_ALISFIYAT = "bi_alisfiyat";
	public static final String BI_SATISFIYAT1 = "bi_satisfiyat1";
	public static final String BI_SATISFIYAT2 = "bi_satisfiyat2";
	public static final String BI_SATISFIYAT3 = "bi_satisfiyat3";
	public static final String BI_SATISFIYAT4 = "bi_satisfiyat4";
	public static final String BI_SATISFIYAT5 = "bi_satisfiyat5";
	public static final String BI_SATISFIYAT6 = "bi_satisfiyat6";
	public static final String BI_SATISFIYAT7 = "bi_satisfiyat7";
	public static final String BI_SATISFIYAT8 = "bi_satisfiyat8";
	public static final String BI_SATISFIYAT9 = "bi_satisfiyat9";
	public static final String BI_SATISFIYAT10 = "bi_satisfiyat10";
	public static final String BI_SATISFIYAT1DOVIZ = "bi_satisfiyat1doviz";
	public static final String BI_SATISFIYAT2DOVIZ = "bi_satisfiyat2doviz";
	public static final String BI_SATISFIYAT3DOVIZ = "bi_satisfiyat3doviz";
	public static final String BI_SATISFIYAT4DOVIZ = "bi_satisfiyat4doviz";
	public static final String BI_SATISFIYAT5DOVIZ = "bi_satisfiyat5doviz";
	public static final String BI_SATISFIYAT6DOVIZ = "bi_satisfiyat6doviz";
	public static final String BI_SATISFIYAT7DOVIZ = "bi_satisfiyat7doviz";
	public static final String BI_SATISFIYAT8DOVIZ = "bi_satisfiyat8doviz";
	public static final String BI_SATISFIYAT9DOVIZ = "bi_satisfiyat9doviz";
	public static final String BI_SATISFIYAT10DOVIZ = "bi_satisfiyat10doviz";
	public static final String BI_KULLFIYAT = "bi_kullfiyat";
	public static final String BI_BARKOD = "bi_barkod";
	public static final String BI_BARKODTUR = "bi_barkodtur";
	public static final String BI_SUBE = "bi_sube";
	/**
	 * Columns of tbyemekceki, created at version 19. YCAD_ID and YCAD_ISIM at the end name the
	 * columns of tbyemekcekiad, whose table-name constant follows below.
	 */
	public static final String TBYEMEKCEKI = "tbyemekceki";
	public static String YC_ID = "yc_id";
	public static String YC_ISIMID = "yc_isimid";
	public static String YC_ADRES = "yc_adres";
	public static String YC_IL = "yc_il";
	public static String YC_ILCE = "yc_ilce";
	public static String YC_TEL = "yc_tel";
	public static String YC_FAX = "yc_fax";
	public static String YC_MAIL = "yc_mail";
	public static String YC_BANKANO = "yc_bankano";
	public static String YC_HESAPNO = "yc_hesapno";
	public static String YC_YETKILI = "yc_yetkili";
	public static String YC_VARSAYILANMIKTAR = "yc_varsayilanmiktar";
	public static String YC_DURUM = "yc_durum";
	public static String YC_ACIKLAMA = "yc_aciklama";
	public static String YC_SUBE = "yc_sube";
	public static String YCAD_ID = "ycad_id";
	public static String YCAD_ISIM = "ycad_isim";

	public static final String TBYEMEKCEKIAD = "tbyemekcekiad";
	/**
	 * Table and column names of tbyemekcekihareket. It is created at version 19 together with
	 * three single-column indexes on ychk_ycid, ychk_satisid and ychk_carino.
	 */
	public static String TBYEMEKCEKIHAREKET = "tbyemekcekihareket";
	public static String YCHK_ID = "ychk_id";
	public static String YCHK_YCID = "ychk_ycid";
	public static String YCHK_TARIH = "ychk_tarih";
	public static String YCHK_CARINO = "ychk_carino";
	public static String YCHK_SATISID = "ychk_satisid";
	public static String YCHK_TUTAR = "ychk_tutar";
	public static String YCHK_TUTARCARI = "ychk_tutarcari";
	public static String YCHK_TUTARCARIKUR = "ychk_tutarcarikur";
	public static String YCHK_TUTARCARIBIRIM = "ychk_tutarcaribirim";
	public static String YCHK_ISLEM = "ychk_islem";

	/**
	 * Columns of tbsirket. In CREATE_TBSIRKET every column but si_id is NOT NULL with no default,
	 * so an insert into a newly created table fails unless it supplies all fourteen of them.
	 */
	public static final String TBSIRKET = "tbsirket";
	public static final String SI_ID = "si_id";
	public static final String SI_KISAADI = "si_kisaadi";
	public static final String SI_UNVAN = "si_unvan";
	public static final String SI_VD = "si_vd";
	public static final String SI_VDNO = "si_vdno";
	public static final String SI_ADRES = "si_adres";
	public static final String SI_IL = "si_il";
	public static final String SI_ILCE = "si_ilce";
	public static final String SI_TEL = "si_tel";
	public static final String SI_CEP = "si_cep";
	public static final String SI_FAX = "si_fax";
	public static final String SI_MAIL = "si_mail";
	public static final String SI_WEB = "si_web";
	public static final String SI_SUBE = "si_sube";
	public static final String SI_LOGO = "si_logo";
	/**
	 * Columns of tbdoviz: a dv_kurno, four numeric value columns, and a dv_tarih that defaults to
	 * the insert time.
	 */
	public static final String TBDOVIZ = "tbdoviz";
	public static final String DV_NO = "dv_no";
	public static final String DV_KURNO = "dv_kurno";
	public static final String DV_SATIS = "dv_satis";
	public static final String DV_ALIS = "dv_alis";
	public static final String DV_TARIH = "dv_tarih";
	public static final String DV_EFEKTIFSATIS = "dv_efektifsatis";
	public static final String DV_EFEKTIFALIS = "dv_efektifalis";
	/**
	 * Columns of tbkurlar. kr_adi is declared INTEGER UNIQUE, so two rows cannot share a non-NULL
	 * kr_adi.
	 */
	public static final String TBKURLAR = "tbkurlar";
	public static final String KR_NO = "kr_no";
	public static final String KR_ADI = "kr_adi";
	public static final String KR_TAMADI = "kr_tamadi";
	public static final String KR_SIMGE = "kr_simge";
	public static final String KR_BIRIM = "kr_birim";
	public static final String KR_ANABIRIM = "kr_anabirim";
	public static final String KR_KAYDET = "kr_kaydet";
	/**
	 * Columns of tbkdvdepartman, which has no index beyond its primary key.
	 */
	public static final String TBKDVDEPARTMAN = "tbkdvdepartman";
	public static final String KD_ID = "kd_id";
	public static final String KD_AD = "kd_ad";
	public static final String KD_NO = "kd_no";
	public static final String KD_KDV = "kd_kdv";
	/**
	 * Columns of tbkosul. The numbered groups (sk_cari to sk_cari6, sk_cariharic to sk_cariharic6,
	 * sk_stok to sk_stok6 and so on) are separate columns, not a list stored in one column. sk_kdv
	 * reaches older tables at version 22.
	 */
	public static final String TBKOSUL = "tbkosul";
	public static final String SK_NO = "sk_no";
	public static final String SK_ADI = "sk_adi";
	public static final String SK_CARINO = "sk_carino";
	public static final String SK_CARI = "sk_cari";
	public static final String SK_CARI2 = "sk_cari2";
	public static final String SK_CARI3 = "sk_cari3";
	public static final String SK_CARI4 = "sk_cari4";
	public static final String SK_CARI5 = "sk_cari5";
	public static final String SK_CARI6 = "sk_cari6";
	public static final String SK_CARIHARIC = "sk_cariharic";
	public static final String SK_CARIHARIC2 = "sk_cariharic2";
	public static final String SK_CARIHARIC3 = "sk_cariharic3";
	public static final String SK_CARIHARIC4 = "sk_cariharic4";
	public static final String SK_CARIHARIC5 = "sk_cariharic5";
	public static final String SK_CARIHARIC6 = "sk_cariharic6";
	public static final String SK_STOKNO = "sk_stokno";
	public static final String SK_STOK = "sk_stok";
	public static final String SK_STOK2 = "sk_stok2";
	public static final String SK_STOK3 = "sk_stok3";
	public static final String SK_STOK4 = "sk_stok4";
	public static final String SK_STOK5 = "sk_stok5";
	public static final String SK_STOK6 = "sk_stok6";
	public static final String SK_STOKHARIC = "sk_stokharic";
	public static final String SK_STOKHARIC2 = "sk_stokharic2";
	public static final String SK_STOKHARIC3 = "sk_stokharic3";
	public static final String SK_STOKHARIC4 = "sk_stokharic4";
	public static final String SK_STOKHARIC5 = "sk_stokharic5";
	public static final String SK_STOKHARIC6 = "sk_stokharic6";
	public static final String SK_MIKTAR = "sk_miktar";
	public static final String SK_ODEME = "sk_odeme";
	public static final String SK_ISKONTO = "sk_iskonto";
	public static final String SK_ISKONTO2 = "sk_iskonto2";
	public static final String SK_ISKONTO3 = "sk_iskonto3";
	public static final String SK_ISKONTO4 = "sk_iskonto4";
	public static final String SK_ALTISKONTO = "sk_altiskonto";
	public static final String SK_PROMOSYON = "sk_promosyon";
	public static final String SK_PROMOSYON2 = "sk_promosyon2";
	public static final String SK_PROMOSYON3 = "sk_promosyon3";
	public static final String SK_PROMOSYON4 = "sk_promosyon4";
	public static final String SK_PROMOSYON5 = "sk_promosyon5";
	public static final String SK_PROMISKONTO = "sk_promiskonto";
	public static final String SK_PROMIKTAR = "sk_promiktar";
	public static final String SK_MIKTARKATLA = "sk_miktarkatla";
	public static final String SK_PROADET = "sk_proadet";
	public static final String SK_KULLFIYAT = "sk_kullfiyat";
	public static final String SK_SABITFIYAT = "sk_sabitfiyat";
	public static final String SK_BASTARIH = "sk_bastarih";
	public static final String SK_SONTARIH = "sk_sontarih";
	/**
	 * The Java name ends in SKDURUM, but the column it names is sk_durum.
	 */
	public static final String SK_SKDURUM = "sk_durum";
	public static final String SK_YER = "sk_yer";
	public static final String SK_SUBE = "sk_sube";
	public static final String SK_KDV = "sk_kdv";
	/**
	 * Columns of tbodemesekli, created at version 4. os_gun, os_ay and os_yil are declared TEXT,
	 * not DATETIME.
	 */
	public static final String TBODEMESEKLI = "tbodemesekli";
	public static final String OS_ID = "os_id";
	public static final String OS_KODU = "os_kodu";
	public static final String OS_ADI = "os_adi";
	public static final String OS_ODEMESEKLI = "os_odemesekli";
	public static final String OS_GUN = "os_gun";
	public static final String OS_AY = "os_ay";
	public static final String OS_YIL = "os_yil";
	public static final String OS_ERKENODEMEFAIZ = "os_erkenodemefaiz";
	public static final String OS_GECIKMEFAIZ = "os_gecikmefaiz";
	public static final String OS_BANKA = "os_banka";
	public static final String OS_PARABIRIM = "os_parabirim";
	public static final String OS_DURUM = "os_durum";
	public static final String OS_TAKSITSAYISI = "os_taksitsayisi";
	public static final String OS_KARTKOMISYON = "os_kartkomisyon";
	public static final String OS_KREDIKARTI = "os_kredikarti";
	public static final String OS_MUSYANARTTIRMA = "os_musyanarttirma";
	public static final String OS_MUSYANEKSILTME = "os_musyaneksiltme";
	public static final String OS_LISTEDURUM = "os_listedurum";
	public static final String OS_DIZAYNDURUM = "os_dizayndurum";
	/**
	 * Columns of tbsube, whose table is created by the string named CREATE_TBUSBE. sb_no is TEXT
	 * while sb_ust_id is INTEGER.
	 */
	public static final String TBSUBE = "tbsube";
	public static final String SB_ID = "sb_id";
	public static final String SB_NO = "sb_no";
	public static final String SB_ADI = "sb_adi";
	public static final String SB_TIPI = "sb_tipi";
	public static final String SB_DURUM = "sb_durum";
	public static final String SB_MUHASEBE = "sb_muhasebe";
	public static final String SB_UST_ID = "sb_ust_id";
	/**
	 * TBSERIAL names the table ports. Its three columns drop the table prefix used everywhere else
	 * (id, deviceId, deviceName), and both device columns are UNIQUE.
	 */
	public static final String TBSERIAL = "ports";
	public static final String FS_ID = "id";
	public static final String FS_DEVICE_SERIAL = "deviceId";
	public static final String FS_DEVICE_NAME = "deviceName";
	/**
	 * Columns of tbresyazdirmakural. In its CREATE statement krl_salon, krl_urungrup and
	 * krl_yazici default to 0, while krl_tur defaults to NULL.
	 */
	public static final String TBRESYAZDIRMAKURAL = "tbresyazdirmakural";
	public static final String KRL_ID = "krl_id";
	public static final String KRL_SALON = "krl_salon";
	public static final String KRL_URUNGRUP = "krl_urungrup";
	public static final String KRL_YAZICI = "krl_yazici";
	public static final String KRL_TUR = "krl_tur";
	/**
	 * Columns of tbpersonelsecenekler. perscnk_psno is UNIQUE, so each non-NULL perscnk_psno can
	 * have only one row, and perscnk_odemesekli defaults to 0.
	 */
	public static final String TBPERSONELSECENEKLER = "tbpersonelsecenekler";
	public static final String PERSCNK_ID = "perscnk_id";
	public static final String PERSCNK_PSNO = "perscnk_psno";
	public static final String PERSCNK_ODEMESEKLI = "perscnk_odemesekli";
	/**
	 * Columns of tburunmuadilbarkod, indexed on mb_barkod alone and on the pair mb_urno, mb_birim.
	 */
	public static final String TBURUNMUADILBARKOD = "tburunmuadilbarkod";
	public static final String MB_NO = "mb_no";
	public static final String MB_BINO = "mb_bino";
	public static final String MB_URNO = "mb_urno";
	public static final String MB_BIRIM = "mb_birim";
	public static final String MB_BARKOD = "mb_barkod";
	public static final String MB_BARKODTUR = "mb_barkodtur";
	public static final String MB_KAYITTAR = "mb_kayittar";
	public static final String MB_PERSONEL = "mb_personel";
	/**
	 * Columns of tbsubesecenek. Its unique index lets each ss_subeid hold a given ss_adi only
	 * once.
	 */
	public static final String TBSUBESECENEK = "tbsubesecenek";
	public static final String SS_ID = "ss_id";
	public static final String SS_SUBEID = "ss_subeid";
	public static final String SS_ADI = "ss_adi";
	public static final String SS_AYAR = "ss_ayar";
	/**
	 * Columns of tbstokenvanter. Each of its six columns except soen_id gets an index of its own.
	 */
	public static final String TBSTOKENVANTER = "tbstokenvanter";
	public static final String SOEN_ID = "soen_id";
	public static final String SOEN_URUNNO = "soen_urunno";
	public static final String SOEN_YER = "soen_yer";
	public static final String SOEN_ADET = "soen_adet";
	public static final String SOEN_NO = "soen_no";
	public static final String SOEN_TARIH = "soen_tarih";
	/**
	 * Columns of tbsonfiyat, whose CREATE statement uses IF NOT EXISTS and defines no index.
	 */
	public static final String TBSONFIYAT = "tbsonfiyat";
	public static final String SF_ID = "sf_id";
	public static final String SF_TARIH = "sf_tarih";
	public static final String SF_CARINO = "sf_carino";
	public static final String SF_URNO = "sf_urno";
	public static final String SF_BIRIM = "sf_birim";
	public static final String SF_SONFIYAT = "sf_sonfiyat";
	/**
	 * Columns of tbwebpossayar. Its unique index covers wpa_ayar, wpa_sube and wpa_personel; until
	 * version 18 it covered only the first two.
	 */
	public static final String TBWEBPOSSAYAR = "tbwebpossayar";
	public static final String WPA_ID = "wpa_id";
	public static final String WPA_AYAR = "wpa_ayar";
	public static final String WPA_DEGER = "wpa_deger";
	public static final String WPA_PERSONEL = "wpa_personel";
	public static final String WPA_SUBE = "wpa_sube";
	/**
	 * Columns of tbtablogorunum. The pair tg_personel, tg_tablo is unique.
	 */
	public static final String TBTABLOGORUNUM = "tbtablogorunum";
	public static final String TG_NO = "tg_no";
	public static final String TG_PERSONEL = "tg_personel";
	public static final String TG_TABLO = "tg_tablo";
	public static final String TG_GIZLILER = "tg_gizliler";

	/**
	 * These are the type tags used as the second element of every FIELDS row. TYPE_TABLE marks row
	 * 0, whose first element is the table name, and the other tags describe a column. They are
	 * tags rather than SQL declared types, so a tag can differ from the CREATE type: dv_tarih, for
	 * example, is declared DATETIME but tagged TYPE_TEXT.
	 */
	public static String TYPE_INT = "int";
	public static String TYPE_TEXT = "text";
	public static String TYPE_NUMERIC = "numeric";
	public static String TYPE_DONEM = "donem";
	public static String TYPE_TABLE = "table";

	
	/**
	 * SQLite reads the trailing KEY word as part of each declared type name, so it adds no
	 * constraint. Affinity still follows the leading word: INTEGER, TEXT or NUMERIC, and DATETIME
	 * KEY gets NUMERIC affinity. The five statements below create the indexes.
	 */
	private static String CREATE_TBSTOKENVANTER = "CREATE TABLE tbstokenvanter(" +
			"soen_id INTEGER PRIMARY KEY," +
			"soen_urunno INTEGER KEY," +
			"soen_yer TEXT KEY," +
			"soen_adet NUMERIC KEY," +
			"soen_no INTEGER KEY," +
			"soen_tarih DATETIME KEY);";
	/**
	 * Each index name equals its column name. SQLite keeps all index names of a database in one
	 * namespace, so no other table's index may reuse any of these names.
	 */
	private static String CREATE_TBSTOKENVANTER1 = "CREATE INDEX soen_urunno ON tbstokenvanter (soen_urunno);";
	private static String CREATE_TBSTOKENVANTER2 = "CREATE INDEX soen_yer ON tbstokenvanter (soen_yer);";
	private static String CREATE_TBSTOKENVANTER3 = "CREATE INDEX soen_adet ON tbstokenvanter (soen_adet);";
	private static String CREATE_TBSTOKENVANTER4 = "CREATE INDEX soen_no ON tbstokenvanter (soen_no);";
	private static String CREATE_TBSTOKENVANTER5 = "CREATE INDEX soen_tarih ON tbstokenvanter (soen_tarih);";
	
	/**
	 * Row 0 pairs the table name with TYPE_TABLE, and each later row pairs a column name with its
	 * tag. soen_id comes last here, so row order does not follow the column order of the CREATE
	 * statement.
	 */
	public static final String[][] FIELDS_TBSTOKENVANTER = {{TBSTOKENVANTER,TYPE_TABLE},{SOEN_URUNNO,TYPE_INT},{SOEN_YER,TYPE_TEXT},{SOEN_ADET,TYPE_NUMERIC},{SOEN_NO,TYPE_INT},{SOEN_TARIH,TYPE_TEXT},{SOEN_ID,TYPE_INT}};
	
	/**
	 * This is the current tburun DDL. ur_transfer is the only column with a NOT NULL constraint,
	 * and its '' default lets an insert leave it out. Most columns from ur_ozelkod onward reach
	 * older tables through ALTER statements between versions 4 and 41.
	 */
	private static final String CREATE_TBURUN = "CREATE TABLE tburun("+
	UR_NO +" INTEGER PRIMARY KEY,"+
	UR_KOD +" TEXT,"+
	UR_TRANSFER + " TEXT NOT NULL DEFAULT '',"+
	UR_SUBE +" INTEGER,"+
	UR_ADI +" TEXT,"+
	UR_ADI2 +" TEXT,"+
	UR_GRUP +" INTEGER,"+
	UR_GRUP2 +" INTEGER,"+
	UR_RESIM +" TEXT,"+		
	UR_KULLBIRIM +" TEXT,"+
	UR_TIPI +" TEXT,"+
	UR_DEPO +" INTEGER,"+
	UR_KDV +" NUMERIC,"+
	UR_FIYAT +" NUMERIC,"+
	UR_FAVORI +" INTEGER,"+
	UR_OZELKOD +" TEXT,"+
	UR_OZELKOD2 +" TEXT,"+
	UR_OZELKOD3 +" TEXT,"+
	UR_OZELKOD4 +" TEXT,"+
	UR_OZELKOD5 +" TEXT,"+
	UR_OZELKOD6 +" TEXT,"+		
	UR_ACIKLAMA +" TEXT,"+
	UR_DOVIZ +" TEXT,"+
	UR_SIPARISDURUM +" TEXT,"+
	UR_GARANTISURE +" INTEGER);";
	
	/**
	 * This names tburun's unique index on (ur_sube, ur_kod). A second row with the same ur_sube
	 * and ur_kod fails with a constraint error, while the same ur_kod under another ur_sube is
	 * accepted. SQLite treats NULLs in a unique index as distinct, so rows with a NULL ur_kod
	 * never conflict.
	 */
	private static final String TBURUN_INDEX = "index_tburun_ur_kod_ur_sube";
	private static String CREATE_TBURUN1 = "CREATE UNIQUE INDEX "+TBURUN_INDEX+" ON tburun(ur_sube,ur_kod);";
	/**
	 * Each plain lookup index is named after its column. That is why the single-column ur_kod
	 * index can sit next to the pair index, which has the longer name in TBURUN_INDEX.
	 */
	private static String CREATE_TBURUN2 = "CREATE INDEX ur_grup ON tburun (ur_grup);";
	private static String CREATE_TBURUN3 = "CREATE INDEX ur_kod ON tburun (ur_kod);";
	private static String CREATE_TBURUN4 = "CREATE INDEX ur_adi ON tburun (ur_adi);";
	private static String CREATE_TBURUN5 = "CREATE INDEX ur_sube ON tburun (ur_sube);";
	private static String CREATE_TBURUN6 = "CREATE INDEX ur_kullbirim ON tburun (ur_kullbirim);";
	private static String CREATE_TBURUN7 = "CREATE UNIQUE INDEX ur_no ON tburun(ur_no);";
			
	/**
	 * The order here differs from CREATE_TBURUN: ur_resim comes before ur_kullbirim, and ur_adi2
	 * sits near the end. A row's position therefore says nothing about the column's position in
	 * the table.
	 */
	public static final String[][] FIELDS_TBURUN = {{TBURUN,TYPE_TABLE},{UR_NO,TYPE_INT},{UR_KOD,TYPE_TEXT},{UR_SUBE,TYPE_TEXT},{UR_ADI,TYPE_TEXT},{UR_GRUP,TYPE_INT},{UR_RESIM,TYPE_TEXT},{UR_KULLBIRIM,TYPE_TEXT},{UR_DEPO,TYPE_INT},{UR_KDV,TYPE_NUMERIC},{UR_FIYAT,TYPE_NUMERIC},{UR_DOVIZ,TYPE_TEXT},{UR_OZELKOD,TYPE_TEXT},{UR_OZELKOD2,TYPE_TEXT},{UR_OZELKOD3,TYPE_TEXT},{UR_OZELKOD4,TYPE_TEXT},{UR_OZELKOD5,TYPE_TEXT},{UR_OZELKOD6,TYPE_TEXT},{UR_ADI2,TYPE_TEXT},{UR_GRUP2,TYPE_INT},{UR_TIPI,TYPE_TEXT},{UR_FAVORI,TYPE_INT},{UR_ACIKLAMA,TYPE_TEXT},{UR_GARANTISURE,TYPE_INT},{UR_SIPARISDURUM,TYPE_TEXT}};
	
	public static String[][] FIELDS_KDVDEPARTMAN = {{TBKDVDEPARTMAN,TYPE_TABLE},{KD_ID,TYPE_INT},{KD_AD,TYPE_TEXT},{KD_NO,TYPE_INT},{KD_KDV,TYPE_INT}};
	public static String[][] FIELDS_TBALANTANIM = {{TBALANTANIM,TYPE_TABLE},{AT_ID,TYPE_INT},{AT_TANIM,TYPE_TEXT},{AT_ALAN,TYPE_TEXT}};
	public static String[][] FIELDS_TBGRUP = {{TBGRUP,TYPE_TABLE},{GR_ID,TYPE_INT},{GR_ADI,TYPE_TEXT},{GR_DIAGRAM,TYPE_TEXT},{GR_PARENT_ID,TYPE_INT},{GR_SIRA,TYPE_INT},{GR_IZAHAT,TYPE_TEXT},{GR_RESIM_YOLU,TYPE_TEXT},{GR_TRANSFER,TYPE_TEXT}};
	
	/**
	 * This is the current tbgrup DDL. gr_transfer is the last column both here and in tables that
	 * received it through the version 43 ALTER, so the column order matches on new and upgraded
	 * databases.
	 */
	private static final String CREATE_TBGRUP = "CREATE TABLE tbgrup("+
			GR_ID +" INTEGER PRIMARY KEY,"+
			GR_ADI +" TEXT,"+
			GR_DIAGRAM +" TEXT,"+
			GR_PARENT_ID +" INTEGER,"+
			GR_SIRA +" INTEGER,"+
			GR_IZAHAT +" TEXT,"+
			GR_RESIM_YOLU +" TEXT,"+
			GR_TRANSFER + " TEXT);";
	
	/**
	 * Each of the eight tbgrup columns, gr_id included, gets a single-column index named after it.
	 * Every insert or update of a row therefore writes to each of these indexes.
	 */
	private static String CREATE_TBGRUP1 = "CREATE INDEX gr_adi ON tbgrup (gr_adi);";
	private static String CREATE_TBGRUP2 = "CREATE INDEX gr_diagram ON tbgrup (gr_diagram);";
	private static String CREATE_TBGRUP3 = "CREATE INDEX gr_parent_id ON tbgrup (gr_parent_id);";
	private static String CREATE_TBGRUP4 = "CREATE INDEX gr_sira ON tbgrup (gr_sira);";
	private static String CREATE_TBGRUP5 = "CREATE INDEX gr_izahat ON tbgrup (gr_izahat);";
	private static String CREATE_TBGRUP6 = "CREATE INDEX gr_id ON tbgrup (gr_id);";
	private static String CREATE_TBGRUP7 = "CREATE INDEX gr_resim_yolu ON tbgrup (gr_resim_yolu);";
	private static String CREATE_TBGRUP8 = "CREATE INDEX gr_transfer ON tbgrup (gr_transfer);";
	
	/**
	 * In the tbgrupstok DDL, gs_fiyat is declared TEXT while gs_miktar is NUMERIC.
	 */
	private static final String CREATE_TBGRUPSTOK = "CREATE TABLE tbgrupstok("+
			GS_ID +" INTEGER PRIMARY KEY,"+
			GS_GRUPSTOK +" INTEGER,"+
			GS_STOK +" INTEGER,"+
			GS_MIKTAR +" NUMERIC,"+
			GS_BIRIM +" TEXT,"+
			GS_FIYAT +" TEXT);";
	
	/**
	 * SQLite can use this composite index for lookups on gs_grupstok alone, because it is the
	 * leading column, but not for lookups on gs_stok alone.
	 */
	private static String CREATE_TBGRUPSTOK1 = "CREATE INDEX gs_grupstok ON tbgrupstok (gs_grupstok, gs_stok);";
	
	public static String[][] FIELDS_TBGRUPSTOK = {{TBGRUPSTOK,TYPE_TABLE},{GS_ID,TYPE_INT},{GS_GRUPSTOK,TYPE_INT},{GS_STOK,TYPE_INT},{GS_MIKTAR,TYPE_NUMERIC},{GS_BIRIM,TYPE_TEXT},{GS_FIYAT,TYPE_TEXT}};
	
	/**
	 * The current tburunbirim DDL has no NOT NULL constraints, so an insert may leave out any
	 * column, which then holds NULL.
	 */
	private static final String CREATE_TBURUNBIRIM = "CREATE TABLE tburunbirim("+
			BI_NO +" INTEGER PRIMARY KEY,"+
			BI_URNO +" INTEGER,"+
			BI_BIRIM +" TEXT,"+
			BI_CARPAN +" NUMERIC,"+
			BI_MAALIYET +" NUMERIC,"+
			BI_ALISFIYAT +" NUMERIC,"+
			BI_SATISFIYAT1 +" NUMERIC,"+
			BI_SATISFIYAT2 +" NUMERIC,"+
			BI_SATISFIYAT3 +" NUMERIC,"+
			BI_SATISFIYAT4 +" NUMERIC,"+
			BI_SATISFIYAT5 +" NUMERIC,"+
			BI_SATISFIYAT6 +" NUMERIC,"+
			BI_SATISFIYAT7 +" NUMERIC,"+
			BI_SATISFIYAT8 +" NUMERIC,"+
			BI_SATISFIYAT9 +" NUMERIC,"+
			BI_SATISFIYAT10 +" NUMERIC,"+
			BI_SATISFIYAT1DOVIZ+" TEXT,"+
			BI_SATISFIYAT2DOVIZ+" TEXT,"+
			BI_SATISFIYAT3DOVIZ+" TEXT,"+
			BI_SATISFIYAT4DOVIZ+" TEXT,"+
			BI_SATISFIYAT5DOVIZ+" TEXT,"+
			BI_SATISFIYAT6DOVIZ+" TEXT,"+
			BI_SATISFIYAT7DOVIZ+" TEXT,"+
			BI_SATISFIYAT8DOVIZ+" TEXT,"+
			BI_SATISFIYAT9DOVIZ+" TEXT,"+
			BI_SATISFIYAT10DOVIZ+" TEXT,"+
			BI_KULLFIYAT +" TEXT,"+
			BI_BARKOD +" TEXT,"+
			BI_BARKODTUR +" TEXT,"+
			BI_SUBE +" INTEGER);";
	
	/**
	 * The unique index named ikileme covers (bi_urno, bi_birim, bi_sube). Inserting the same
	 * triple twice, such as 5, 'AD', 1, fails on the second insert. A NULL in any of the three
	 * columns exempts the row, since SQLite treats NULLs as distinct.
	 */
	private static String CREATE_TBURUNBIRIM1 = "CREATE UNIQUE INDEX ikileme ON tburunbirim(bi_urno,bi_birim,bi_sube);";
	private static String CREATE_TBURUNBIRIM2 = "CREATE INDEX bi_urno ON tburunbirim (bi_urno);";
	private static String CREATE_TBURUNBIRIM3 = "CREATE INDEX bi_barkod ON tburunbirim (bi_barkod);";
	private static String CREATE_TBURUNBIRIM4 = "CREATE INDEX bi_sube ON tburunbirim (bi_sube);";
	private static String CREATE_TBURUNBIRIM5 = "CREATE INDEX bi_birim ON tburunbirim (bi_birim);";
		
	/**
	 * bi_barkodtur is the last row here, but it comes before bi_sube in the CREATE statement.
	 */
	public static String[][] FIELDS_TBURUNBIRIM = {{TBURUNBIRIM,TYPE_TABLE},{BI_NO,TYPE_INT},{BI_URNO,TYPE_INT},{BI_BIRIM,TYPE_TEXT},{BI_CARPAN,TYPE_NUMERIC},{BI_MAALIYET,TYPE_NUMERIC},{BI_ALISFIYAT,TYPE_NUMERIC},{BI_SATISFIYAT1,TYPE_NUMERIC},{BI_SATISFIYAT2,TYPE_NUMERIC},{BI_SATISFIYAT3,TYPE_NUMERIC},{BI_SATISFIYAT4,TYPE_NUMERIC},{BI_SATISFIYAT5,TYPE_NUMERIC},{BI_SATISFIYAT6,TYPE_NUMERIC},{BI_SATISFIYAT7,TYPE_NUMERIC},{BI_SATISFIYAT8,TYPE_NUMERIC},{BI_SATISFIYAT9,TYPE_NUMERIC},{BI_SATISFIYAT10,TYPE_NUMERIC},{BI_KULLFIYAT,TYPE_TEXT},{BI_BARKOD,TYPE_TEXT},{BI_SUBE,TYPE_INT},{BI_SATISFIYAT1DOVIZ,TYPE_TEXT},{BI_SATISFIYAT2DOVIZ,TYPE_TEXT},{BI_SATISFIYAT3DOVIZ,TYPE_TEXT},{BI_SATISFIYAT4DOVIZ,TYPE_TEXT},{BI_SATISFIYAT5DOVIZ,TYPE_TEXT},{BI_SATISFIYAT6DOVIZ,TYPE_TEXT},{BI_SATISFIYAT7DOVIZ,TYPE_TEXT},{BI_SATISFIYAT8DOVIZ,TYPE_TEXT},{BI_SATISFIYAT9DOVIZ,TYPE_TEXT},{BI_SATISFIYAT10DOVIZ,TYPE_TEXT},{BI_BARKODTUR,TYPE_TEXT}};
	
	/**
	 * This is the current tbbelge DDL. Defaults let an insert leave out bl_muhonay ('H'), bl_durum
	 * ('P'), bl_online and bl_odeme (0), bl_altiskonto (0.0) and bl_tarih, which gets local time
	 * from datetime('now','localtime'). bl_izahat is NOT NULL with no default and must always be
	 * given. The version 14 rebuild derives its table from this string by deleting six column
	 * definitions.
	 */
	private static final String CREATE_TBBELGE = "CREATE TABLE tbbelge("+
			BL_ID +" INTEGER PRIMARY KEY,"+
			BL_IZAHAT +" TEXT NOT NULL,"+
			BL_MUHONAY +" TEXT DEFAULT 'H' NOT NULL,"+
			BL_SERIBELGENO +" TEXT,"+
			BL_BELGENO +" TEXT,"+
			BL_DURUM +" TEXT DEFAULT 'P' NOT NULL,"+
			BL_CRNO +" INTEGER,"+
			BL_CRSUBE +" INTEGER,"+
			BL_PSNO +" INTEGER,"+
			BL_PSKULL +" INTEGER,"+
			BL_ONLINE +" INTEGER DEFAULT 0 NOT NULL,"+
			BL_ODEMESEKLI +" INTEGER,"+
			BL_ODEME +" INTEGER DEFAULT 0 NOT NULL,"+
			BL_ACIKLAMA +" TEXT,"+
			BL_KUR +" NUMERIC,"+
			BL_DOVIZ +" TEXT,"+
			BL_CARIKUR +" NUMERIC,"+
			BL_CARIDOVIZ +" TEXT,"+
			BL_UUID +" TEXT,"+
			BL_TUTAR +" NUMERIC,"+
			BL_ALTISKONTO +" NUMERIC DEFAULT 0.0 NOT NULL,"+
			BL_SIPARISDURUM + " TEXT,"+
			BL_TARIH +" DATETIME DEFAULT (datetime('now','localtime')) NOT NULL);";
	
	/**
	 * These are the lookup indexes for tbbelge. CREATE_TBBELGE4 covers (bl_izahat, bl_crno), so it
	 * can also serve lookups on bl_izahat alone.
	 */
	private static String CREATE_TBBELGE1 = "CREATE INDEX bl_id ON tbbelge (bl_id);";
	private static String CREATE_TBBELGE2 = "CREATE INDEX bl_crno ON tbbelge (bl_crno);";
	private static String CREATE_TBBELGE3 = "CREATE INDEX bl_izahat ON tbbelge (bl_izahat);";
	private static String CREATE_TBBELGE4 = "CREATE INDEX bl_crno_bl_izahat ON tbbelge (bl_izahat,bl_crno);";
	
	/**
	 * In the current tbsepet DDL, sp_urno is the last column. The four sp_iskonto columns,
	 * sp_durum, sp_iptal, sp_urunsira and sp_stoksira are NOT NULL with defaults, so an insert may
	 * leave them out.
	 */
	private static final String CREATE_TBSEPET = "CREATE TABLE tbsepet("+
			SP_ID +" INTEGER PRIMARY KEY,"+
			SP_SERVERID +" INTEGER,"+
			SP_BELGEID +" INTEGER,"+
		 	SP_SATICI +" INTEGER,"+	
			SP_ADET +" NUMERIC,"+
			SP_FIYAT +" NUMERIC,"+
			SP_BIRIM +" TEXT,"+
			SP_KDV +" NUMERIC,"+
			SP_URUNKUR +" NUMERIC,"+
			SP_URUNFIYAT +" NUMERIC,"+		
			SP_URUNPARABIRIMI +" TEXT,"+
			SP_PARABIRIMI +" TEXT,"+
			SP_ACIKLAMA +" TEXT,"+
			SP_ISKONTO +" NUMERIC DEFAULT 0 NOT NULL,"+
			SP_ISKONTO2 +" NUMERIC DEFAULT 0 NOT NULL,"+
			SP_ISKONTO3 +" NUMERIC DEFAULT 0 NOT NULL,"+
			SP_ISKONTO4 +" NUMERIC DEFAULT 0 NOT NULL,"+
			SP_DURUM +" INTEGER DEFAULT 0 NOT NULL,"+
			SP_IPTAL +" INTEGER DEFAULT 0 NOT NULL,"+
			SP_URUNSIRA +" INTEGER DEFAULT 1 NOT NULL,"+
			SP_GRUPSIRA +" INTEGER,"+ 
			SP_STOKSIRA +" INTEGER DEFAULT 0 NOT NULL,"+
			SP_SIPARISDURUM +" TEXT,"+
			SP_URNO +" INTEGER);"; 	
	
	private static String CREATE_TBSEPET1 = "CREATE INDEX sp_belgeid ON tbsepet (sp_belgeid);";
	private static String CREATE_TBSEPET2 = "CREATE INDEX sp_birim ON tbsepet (sp_birim);";
	
	/**
	 * Both tbnakit and tbkredikart below declare their kur and birim columns without constraints
	 * here; upgraded tables get them as NOT NULL with defaults.
	 */
	private static final String CREATE_TBNAKIT = "CREATE TABLE tbnakit("+
			NK_ID +" INTEGER PRIMARY KEY,"+
			NK_BELGEID +" INTEGER,"+
			NK_TUTAR +" NUMERIC,"+
			NK_KUR +" NUMERIC,"+
			NK_BIRIM +" TEXT,"+ // kaydedildiği birim
			NK_IZAHAT +" TEXT);";
	
	private static final String CREATE_TBKREDIKART = "CREATE TABLE tbkredikart("+
			KK_ID +" INTEGER PRIMARY KEY,"+
			KK_BELGEID +" INTEGER,"+
			KK_TUTAR +" NUMERIC,"+
			KK_KUR +" NUMERIC,"+
			KK_BIRIM +" TEXT,"+ // kaydedildiği birim
			KK_BANKANO +" INTEGER,"+
			KK_POSID +" INTEGER,"+
			KK_PLANID +" INTEGER,"+
			KK_TAKSITSAY +" INTEGER,"+
			KK_IZAHAT +" TEXT);";
	
	/**
	 * tbbanka gets its two indexes from CREATE_TBBANKA1 and CREATE_TBBANKA2, which appear right
	 * after it in CREATE_SQLS.
	 */
	private static final String CREATE_TBBANKA = "CREATE TABLE tbbanka("+
			BN_ID +" INTEGER PRIMARY KEY,"+
			BN_BANKANO +" INTEGER,"+
			BN_HESAPTURU +" TEXT,"+
			BN_DURUM +" TEXT,"+ 
			BN_SUBE +" INTEGER);";
	
	private static String CREATE_TBBANKA1 = "CREATE INDEX bn_bankano ON tbbanka (bn_bankano);";
	private static String CREATE_TBBANKA2 = "CREATE INDEX bn_sube ON tbbanka (bn_sube);";
	
	public static String[][] FIELDS_TBBANKA = {{TBBANKA,TYPE_TABLE},{BN_ID,TYPE_INT},{BN_BANKANO,TYPE_INT},{BN_HESAPTURU,TYPE_TEXT},{BN_DURUM,TYPE_TEXT},{BN_SUBE,TYPE_INT}};
	
	private static final String CREATE_TBBANKAISIM = "CREATE TABLE tbbankaisim("+
			BNISIM_ID +" INTEGER PRIMARY KEY,"+
			BNISIM_AD +" TEXT,"+
			BNISIM_SUBE +" INTEGER);";		
	
	public static String[][] FIELDS_TBBANKAISIM = {{TBBANKAISIM,TYPE_TABLE},{BNISIM_ID,TYPE_INT},{BNISIM_AD,TYPE_TEXT},{BNISIM_SUBE,TYPE_INT}};
	
	/**
	 * kk_bankaid is DEFAULT NULL, so a row inserted without it enters the unique index below with
	 * a NULL kk_bankaid.
	 */
	private static final String CREATE_TBBANKAKK = "CREATE TABLE tbbankakredikarti("+
			KK_NO +" INTEGER PRIMARY KEY,"+
			KK_ADI +" TEXT,"+
			KK_BANKAID +" INTEGER DEFAULT NULL,"+
			KK_KOD +" TEXT,"+			
			KK_TUR +" TEXT);";
	
	/**
	 * The unique index covers (kk_bankaid, kk_kod, kk_tur). SQLite treats NULLs as distinct here,
	 * so two rows with a NULL kk_bankaid and the same kk_kod and kk_tur are both accepted.
	 */
	private static String CREATE_TBBANKAKK1 = "CREATE UNIQUE INDEX tbbankakredikarti_unique ON tbbankakredikarti (kk_bankaid,kk_kod,kk_tur);";
		
	public static String[][] FIELDS_TBBANKAKK = {{TBBANKAKK,TYPE_TABLE},{KK_NO,TYPE_INT},{KK_ADI,TYPE_TEXT},{KK_BANKAID,TYPE_TEXT},{KK_KOD,TYPE_TEXT},{KK_TUR,TYPE_TEXT}};
	
	private static final String CREATE_TBBANKAKKPLAN = "CREATE TABLE tbbankakredikartiplan("+
			BKP_ID +" INTEGER PRIMARY KEY,"+
			BKP_KARTID +" INTEGER,"+
			BKP_ADI +" TEXT,"+
			BKP_KOD +" TEXT,"+
			BKP_SUBE +" INTEGER);";
	
	/**
	 * The unique index on (bkp_kod, bkp_sube) allows a given bkp_kod once per bkp_sube. The second
	 * index speeds lookups by bkp_kartid.
	 */
	private static String CREATE_TBBANKAKKPLAN1 = "CREATE UNIQUE INDEX tbbankakredikartiplan_unique ON tbbankakredikartiplan (bkp_kod,bkp_sube);";
	private static String CREATE_TBBANKAKKPLAN2 = "CREATE INDEX bkp_kartid ON tbbankakredikartiplan (bkp_kartid);";
		
	public static String[][] FIELDS_TBBANKAKKPLAN = {{TBBANKAKKPLAN,TYPE_TABLE},{BKP_ID,TYPE_INT},{BKP_KARTID,TYPE_INT},{BKP_ADI,TYPE_TEXT},{BKP_KOD,TYPE_TEXT},{BKP_SUBE,TYPE_INT}};
	
	
	/**
	 * In the current tbcari DDL, cr_kod, cr_adi, cr_adres, cr_tel, cr_cep and cr_turu are NOT NULL
	 * without defaults. An insert must give each of them, even if only as an empty string.
	 * cr_odemesekli defaults to 0.
	 */
	private static final String CREATE_TBCARI = "CREATE TABLE tbcari("+
			CR_NO +" INTEGER PRIMARY KEY,"+
			CR_KOD +" TEXT NOT NULL,"+
			CR_ADI +" TEXT NOT NULL,"+
			CR_ADRES +" TEXT NOT NULL,"+
			CR_TEL +" TEXT NOT NULL,"+
			CR_CEP +" TEXT NOT NULL,"+
			CR_TURU +" TEXT NOT NULL,"+
			CR_GRUP +" INTEGER,"+
			CR_DURUM +" TEXT,"+
			CR_DOVIZ +" TEXT,"+
			CR_ISKONTO +" NUMERIC,"+
			CR_ODEMESEKLI +" INTEGER DEFAULT 0 NOT NULL,"+		
			CR_SUBE +" INTEGER);";
	
	/**
	 * The unique index on (cr_kod, cr_sube) rejects a second row with the same non-NULL pair.
	 * cr_durum has a separate, non-unique index.
	 */
	private static String CREATE_TBCARI1 = "CREATE UNIQUE INDEX tbcari_unique ON tbcari (cr_kod,cr_sube);";
	private static String CREATE_TBCARI2 = "CREATE INDEX cr_durum ON tbcari (cr_durum);";
		
	public static String[][] FIELDS_TBCARI = {{TBCARI,TYPE_TABLE},{CR_NO,TYPE_INT},{CR_KOD,TYPE_TEXT},{CR_ADI,TYPE_TEXT},{CR_TURU,TYPE_TEXT},{CR_GRUP,TYPE_INT},{CR_DURUM,TYPE_TEXT},{CR_SUBE,TYPE_INT},{CR_ADRES,TYPE_TEXT},{CR_TEL,TYPE_TEXT},{CR_CEP,TYPE_TEXT},{CR_DOVIZ,TYPE_TEXT},{CR_ISKONTO,TYPE_NUMERIC},{CR_ODEMESEKLI,TYPE_INT}};
	
	/**
	 * The current tbcarisube DDL is also reused unchanged as the new table in the version 2
	 * rebuild.
	 */
	private static final String CREATE_TBCARISUBE = "CREATE TABLE tbcarisube("+
			CS_ID +" INTEGER PRIMARY KEY,"+
			CS_CRNO +" INTEGER,"+
			CS_SUBE +" TEXT,"+
			CS_KOD +" TEXT,"+
			CS_ADRES +" TEXT);";
	
	private static String CREATE_TBCARISUBE1 = "CREATE INDEX cs_crno ON tbcarisube (cs_crno);";
	
	public static String[][] FIELDS_TBCARISUBE = {{TBCARISUBE,TYPE_TABLE},{CS_ID,TYPE_INT},{CS_CRNO,TYPE_INT},{CS_SUBE,TYPE_TEXT},{CS_KOD,TYPE_TEXT},{CS_ADRES,TYPE_TEXT}};
	
	/**
	 * cb_tarih defaults to CURRENT_TIMESTAMP, which SQLite gives in UTC. tbbelge's bl_tarih
	 * defaults to local time instead, so the two columns are not filled from the same clock.
	 */
	private static final String CREATE_TBCARIBAKIYE = "CREATE TABLE tbcaribakiye("+
			CB_ID +" INTEGER PRIMARY KEY,"+
			CB_CRID +" INTEGER,"+
			CB_CARISUBE +" INTEGER,"+ // carinin subesi tutuluyor
			CB_YER +" TEXT,"+
			CB_YERID +" INTEGER,"+
			CB_BAKIYE +" NUMERIC,"+ 
			CB_TARIH +" DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL);";
	
	/**
	 * An insert that repeats all four values of an existing row, with none of them NULL, fails on
	 * this unique index.
	 */
	private static String CREATE_TBCARIBAKIYE1 = "CREATE UNIQUE INDEX tbcaribakiye_unique ON tbcaribakiye (cb_crid, cb_carisube, cb_yer, cb_yerid);";
	private static String CREATE_TBCARIBAKIYE2 = "CREATE INDEX cb_tarih ON tbcaribakiye (cb_tarih);";
	
	public static String[][] FIELDS_TBCARIBAKIYE = {{TBCARIBAKIYE,TYPE_TABLE},{CB_ID,TYPE_INT},{CB_CRID,TYPE_INT},{CB_CARISUBE,TYPE_INT},{CB_YER,TYPE_TEXT},{CB_YERID,TYPE_INT},{CB_BAKIYE,TYPE_NUMERIC},{CB_TARIH,TYPE_TEXT}};
	
	/**
	 * my_dondur is NOT NULL with no default here, so inserts into a newly created table must set
	 * it. The version 11 upgrade adds it to older tables with the default ''.
	 */
	private static final String CREATE_TBMASAYERLESIM = "CREATE TABLE tbmasayerlesim("+
			MY_ID +" INTEGER PRIMARY KEY,"+
			MY_BOLGE +" INTEGER,"+
			MY_ACIKLAMA +" TEXT,"+
			MY_SOL +" INTEGER,"+
			MY_UST +" INTEGER,"+
			MY_GENISLIK +" INTEGER,"+
			MY_SUBENO +" INTEGER,"+
			MY_CARINO +" INTEGER,"+
			MY_DONDUR +" TEXT NOT NULL,"+
			MY_ADI +" TEXT,"+
			MY_IKONTIPI +" TEXT,"+
			MY_KACKISILIK +" INTEGER);";
	
	private static String CREATE_TBMASAYERLESIM1 = "CREATE INDEX my_subeno ON tbmasayerlesim (my_subeno);";
		
	public static String[][] FIELDS_TBMASAYERLESIM = {{TBMASAYERLESIM,TYPE_TABLE},{MY_ID,TYPE_INT},{MY_BOLGE,TYPE_INT},{MY_ACIKLAMA,TYPE_TEXT},{MY_SOL,TYPE_INT},{MY_UST,TYPE_INT},{MY_GENISLIK,TYPE_INT},{MY_SUBENO,TYPE_INT},{MY_CARINO,TYPE_INT},{MY_ADI,TYPE_TEXT},{MY_KACKISILIK,TYPE_INT},{MY_IKONTIPI,TYPE_TEXT},{MY_DONDUR,TYPE_TEXT}};
	
	/**
	 * This is the current tbduzen DDL. tbduzen2 is produced from this string, so a new database
	 * gets the same columns in both tables.
	 */
	private static final String CREATE_TBDUZEN = "CREATE TABLE tbduzen("+
			DZ_ID +" INTEGER PRIMARY KEY,"+ 
			DZ_ALAN +" TEXT,"+ // bu tabloda bulundugu yer
			DZ_TABLO +" TEXT,"+ // bu alanin bagli bulundugu tablo
			DZ_ACIKLAMA +" TEXT,"+ // kullaniciya gosterilecek ad
			DZ_SOL +" INTEGER,"+ // solundan kac pikselde 
			DZ_SQL +" TEXT,"+ // hesaplamaları yapacak sql
			DZ_UST +" INTEGER,"+ // üstünden kaç pikselde 
			DZ_GENISLIK +" INTEGER,"+ 
			DZ_YUKSEKLIK +" INTEGER,"+			
			DZ_HIZALAMA +" TEXT,"+ // yazı pozisyonu
			DZ_SUBENO +" INTEGER,"+ 
			DZ_DIZAYNISMI +" TEXT,"+ // hangi panel icin takip ediliyor bu veri
			DZ_DIZAYNNO +" INTEGER);";
	
	// bu degerlerin tbduzen2 de de eklenmesi gerekiyor
	private static String CREATE_TBDUZEN1 = "CREATE UNIQUE INDEX tbduzen_unique ON tbduzen (dz_subeno,dz_dizaynismi,dz_dizaynno, dz_tablo,dz_alan, dz_aciklama);";
	/**
	 * These lookup indexes on tbduzen each get a DZ2_-prefixed twin on tbduzen2 further down.
	 */
	private static String CREATE_TBDUZEN2 = "CREATE INDEX dz_subeno ON tbduzen (dz_subeno);";
	private static String CREATE_TBDUZEN3 = "CREATE INDEX dz_tablo ON tbduzen (dz_tablo);";
	private static String CREATE_TBDUZEN4 = "CREATE INDEX dz_sol ON tbduzen (dz_sol);";
	private static String CREATE_TBDUZEN5 = "CREATE INDEX dz_dizaynismi ON tbduzen (dz_dizaynismi);";
	private static String CREATE_TBDUZEN6 = "CREATE INDEX dz_dizaynno ON tbduzen (dz_dizaynno);";
	private static String CREATE_TBDUZEN7 = "CREATE INDEX dz_alan ON tbduzen (dz_alan);";
		
	/**
	 * FIELDS_TBDUZEN2 below repeats this array with only the table name in row 0 changed.
	 */
	public static String[][] FIELDS_TBDUZEN = {{TBDUZEN,TYPE_TABLE},{DZ_ID,TYPE_INT},{DZ_ALAN,TYPE_TEXT},{DZ_TABLO,TYPE_TEXT},{DZ_ACIKLAMA,TYPE_TEXT},{DZ_SOL,TYPE_INT},{DZ_UST,TYPE_INT},{DZ_GENISLIK,TYPE_INT},{DZ_YUKSEKLIK,TYPE_INT},{DZ_HIZALAMA,TYPE_TEXT},{DZ_SUBENO,TYPE_INT},{DZ_DIZAYNISMI,TYPE_TEXT},{DZ_DIZAYNNO,TYPE_INT},{DZ_SQL,TYPE_TEXT}};
	
	
	public static final String TBDUZEN2 = "tbduzen2";
	public static String[][] FIELDS_TBDUZEN2 = {{TBDUZEN2,TYPE_TABLE},{DZ_ID,TYPE_INT},{DZ_ALAN,TYPE_TEXT},{DZ_TABLO,TYPE_TEXT},{DZ_ACIKLAMA,TYPE_TEXT},{DZ_SOL,TYPE_INT},{DZ_UST,TYPE_INT},{DZ_GENISLIK,TYPE_INT},{DZ_YUKSEKLIK,TYPE_INT},{DZ_HIZALAMA,TYPE_TEXT},{DZ_SUBENO,TYPE_INT},{DZ_DIZAYNISMI,TYPE_TEXT},{DZ_DIZAYNNO,TYPE_INT},{DZ_SQL,TYPE_TEXT}};
	
	/**
	 * replaceAll takes a regular expression, but 'tbduzen' has no special characters, so it
	 * matches literally. Its only occurrence in CREATE_TBDUZEN is the table name, so the result is
	 * CREATE TABLE tbduzen2(...).
	 */
	private static final String CREATE_TBDUZEN20 = CREATE_TBDUZEN.replaceAll("tbduzen", TBDUZEN2);
	/**
	 * Traced through the code: CREATE UNIQUE INDEX tbduzen_unique ON tbduzen (...) first becomes
	 * tbduzen2_unique ON tbduzen2. The prefix step then turns it into CREATE UNIQUE INDEX
	 * DZ2_tbduzen2_unique ON tbduzen2 (...).
	 */
	private static String CREATE_TBDUZEN21 = CREATE_TBDUZEN1.replaceAll("tbduzen", TBDUZEN2).replaceAll("CREATE UNIQUE INDEX ", "CREATE UNIQUE INDEX DZ2_");
	/**
	 * Traced through the code: CREATE INDEX dz_subeno ON tbduzen (dz_subeno) becomes CREATE INDEX
	 * DZ2_dz_subeno ON tbduzen2 (dz_subeno). The prefix is needed because index names are shared
	 * across the whole database. Without it, the statement would collide with tbduzen's existing
	 * dz_subeno index and fail, and the same holds for the next five.
	 */
	private static String CREATE_TBDUZEN22 = CREATE_TBDUZEN2.replaceAll("tbduzen", TBDUZEN2).replaceAll("CREATE INDEX ", "CREATE INDEX DZ2_");
	private static String CREATE_TBDUZEN23 = CREATE_TBDUZEN3.replaceAll("tbduzen", TBDUZEN2).replaceAll("CREATE INDEX ", "CREATE INDEX DZ2_");
	private static String CREATE_TBDUZEN24 = CREATE_TBDUZEN4.replaceAll("tbduzen", TBDUZEN2).replaceAll("CREATE INDEX ", "CREATE INDEX DZ2_");
	private static String CREATE_TBDUZEN25 = CREATE_TBDUZEN5.replaceAll("tbduzen", TBDUZEN2).replaceAll("CREATE INDEX ", "CREATE INDEX DZ2_");
	private static String CREATE_TBDUZEN26 = CREATE_TBDUZEN6.replaceAll("tbduzen", TBDUZEN2).replaceAll("CREATE INDEX ", "CREATE INDEX DZ2_");
	private static String CREATE_TBDUZEN27 = CREATE_TBDUZEN7.replaceAll("tbduzen", TBDUZEN2).replaceAll("CREATE INDEX ", "CREATE INDEX DZ2_");
	
	/**
	 * sa_ortak_fiyat and sa_varsayilan_fiyat are NOT NULL with the same defaults the version 4
	 * ALTER statements use, so new and upgraded tables fill them alike.
	 */
	private static final String CREATE_TBSUBEAYAR = "CREATE TABLE tbsubeayar("+
			SA_ID +" INTEGER PRIMARY KEY,"+
			SA_SUBE +" INTEGER,"+
			SA_ORTAK_FIYAT +" TEXT DEFAULT E NOT NULL,"+
			SA_VARSAYILAN_FIYAT +" TEXT DEFAULT 'FİYAT1' NOT NULL ,"+
			SA_DOKUNMATIK_EKRAN_AYARLARI +" TEXT,"+
			ADISYON_SECIM +" INTEGER,"+
			ADISYON_AYAR1 +" TEXT,"+
			HESAPFISI_SECIM +" TEXT,"+
			HESAPFISI_AYAR1 +" TEXT);";
	
	/**
	 * The order of this array differs from CREATE_TBSUBEAYAR: the hesapfisi columns come right
	 * after sa_sube.
	 */
	public static String[][] FIELDS_TBSUBEAYAR = {{TBSUBEAYAR,TYPE_TABLE},{SA_ID,TYPE_INT},{SA_SUBE,TYPE_INT},{HESAPFISI_SECIM,TYPE_INT},{HESAPFISI_AYAR1,TYPE_TEXT},{SA_DOKUNMATIK_EKRAN_AYARLARI,TYPE_TEXT},{SA_ORTAK_FIYAT,TYPE_TEXT},{SA_VARSAYILAN_FIYAT,TYPE_TEXT},{ADISYON_SECIM,TYPE_INT},{ADISYON_AYAR1,TYPE_TEXT}};
	
	private static final String CREATE_TBPERSONEL = "CREATE TABLE tbpersonel("+
			PS_NO +" INTEGER PRIMARY KEY,"+
			PS_SATISSIFRE +" TEXT,"+
			PS_KULLADI + " TEXT,"+
			PS_SIFRE + " TEXT,"+
			PS_ADI +" TEXT);";
	
	public static String[][] FIELDS_TBPERSONEL = {{TBPERSONEL,TYPE_TABLE},{PS_NO,TYPE_INT},{PS_ADI,TYPE_TEXT},{PS_SATISSIFRE,TYPE_TEXT},{PS_KULLADI,TYPE_TEXT},{PS_SIFRE,TYPE_TEXT}};
	
	private static final String CREATE_TBSUBESECENEK = "CREATE TABLE tbsubesecenek("+
			SS_ID +" INTEGER PRIMARY KEY,"+
			SS_SUBEID +" INTEGER,"+
			SS_ADI +" TEXT,"+
			SS_AYAR +" TEXT);";
	
	/**
	 * The unique index on (ss_subeid, ss_adi) allows each ss_adi once per ss_subeid.
	 * CREATE_TBSUBESECENEK2 also indexes ss_subeid on its own.
	 */
	private static String CREATE_TBSUBESECENEK1 = "CREATE UNIQUE INDEX tbsubesecenek_unique ON tbsubesecenek (ss_subeid, ss_adi);";
	private static String CREATE_TBSUBESECENEK2 = "CREATE INDEX ss_subeid ON tbsubesecenek (ss_subeid);";
		
	public static String[][] FIELDS_TBSUBESECENEK = {{TBSUBESECENEK,TYPE_TABLE},{SS_ID,TYPE_INT},{SS_SUBEID,TYPE_INT},{SS_ADI,TYPE_TEXT},{SS_AYAR,TYPE_TEXT}};
	
	private static final String CREATE_TBKURLAR = "CREATE TABLE tbkurlar("+
			KR_NO +" INTEGER PRIMARY KEY,"+
			KR_ADI +" INTEGER UNIQUE,"+
			KR_TAMADI +" TEXT,"+
			KR_SIMGE +" TEXT,"+
			KR_BIRIM +" INTEGER,"+
			KR_ANABIRIM +" TEXT,"+
			KR_KAYDET +" TEXT);";
	
	public static String[][] FIELDS_TBKURLAR = {{TBKURLAR,TYPE_TABLE},{KR_NO,TYPE_INT},{KR_ADI,TYPE_TEXT},{KR_TAMADI,TYPE_TEXT},{KR_SIMGE,TYPE_TEXT},{KR_BIRIM,TYPE_INT},{KR_ANABIRIM,TYPE_TEXT},{KR_KAYDET,TYPE_TEXT}};
	
	/**
	 * dv_tarih defaults to CURRENT_TIMESTAMP, which is UTC in SQLite. The four indexes that follow
	 * cover dv_kurno, dv_tarih and the two efektif columns.
	 */
	private static final String CREATE_TBDOVIZ = "CREATE TABLE tbdoviz("+
			DV_NO +" INTEGER PRIMARY KEY,"+
			DV_KURNO +" INTEGER,"+
			DV_SATIS +" NUMERIC,"+
			DV_ALIS +" NUMERIC,"+  
			DV_EFEKTIFSATIS +" NUMERIC,"+
			DV_EFEKTIFALIS +" NUMERIC,"+
			DV_TARIH +" DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL);";
	
	private static String CREATE_TBDOVIZ1 = "CREATE INDEX dv_kurno ON tbdoviz (dv_kurno);";
	private static String CREATE_TBDOVIZ2 = "CREATE INDEX dv_tarih ON tbdoviz (dv_tarih);";
	private static String CREATE_TBDOVIZ3 = "CREATE INDEX dv_efektifsatis ON tbdoviz (dv_efektifsatis);";
	private static String CREATE_TBDOVIZ4 = "CREATE INDEX dv_efektifalis ON tbdoviz (dv_efektifalis);";
		
	public static String[][] FIELDS_TBDOVIZ = {{TBDOVIZ,TYPE_TABLE},{DV_NO,TYPE_INT},{DV_KURNO,TYPE_INT},{DV_SATIS,TYPE_NUMERIC},{DV_ALIS,TYPE_NUMERIC},{DV_TARIH,TYPE_TEXT},{DV_EFEKTIFSATIS,TYPE_TEXT},{DV_EFEKTIFALIS,TYPE_TEXT}};
	
	private static final String CREATE_TBSIRKET = "CREATE TABLE tbsirket("+
			SI_ID +" INTEGER PRIMARY KEY,"+
			SI_KISAADI +" TEXT NOT NULL,"+
			SI_UNVAN +" TEXT NOT NULL,"+
			SI_VD +" TEXT NOT NULL,"+
			SI_VDNO +" TEXT NOT NULL,"+
			SI_ADRES +" TEXT NOT NULL,"+
			SI_IL +" TEXT NOT NULL,"+
			SI_ILCE +" TEXT NOT NULL,"+
			SI_TEL +" TEXT NOT NULL,"+
			SI_CEP +" TEXT NOT NULL,"+
			SI_FAX +" TEXT NOT NULL,"+
			SI_MAIL +" TEXT NOT NULL,"+
			SI_WEB +" TEXT NOT NULL,"+
			SI_LOGO +" TEXT NOT NULL,"+
			SI_SUBE +" INTEGER NOT NULL);";
	
	public static String[][] FIELDS_TBSIRKET = {{TBSIRKET,TYPE_TABLE},{SI_ID,TYPE_INT},{SI_KISAADI,TYPE_TEXT},{SI_UNVAN,TYPE_TEXT},{SI_VD,TYPE_TEXT},{SI_VDNO,TYPE_TEXT},{SI_ADRES,TYPE_TEXT},{SI_IL,TYPE_TEXT},{SI_ILCE,TYPE_TEXT},{SI_TEL,TYPE_TEXT},{SI_CEP,TYPE_TEXT},{SI_FAX,TYPE_TEXT},{SI_MAIL,TYPE_TEXT},{SI_WEB,TYPE_TEXT},{SI_SUBE,TYPE_INT},{SI_LOGO,TYPE_TEXT}};
	
	/**
	 * This has the same column definitions as CREATE_TBOZELKODSTOK below; the two tables differ
	 * only in name.
	 */
	private static final String CREATE_TBOZELKODCARI = "CREATE TABLE tbozelkodcari("+
			OK_NO +" INTEGER PRIMARY KEY,"+
			OK_OZELKOD +" TEXT,"+
			OK_KODNO +" INTEGER,"+
			OK_SUBE +" INTEGER);";
	
	public static String[][] FIELDS_TBOZELKODCARI = {{TBOZELKODCARI,TYPE_TABLE},{OK_NO,TYPE_INT},{OK_OZELKOD,TYPE_TEXT},{OK_KODNO,TYPE_INT},{OK_SUBE,TYPE_INT}};
	
	private static final String CREATE_TBOZELKODSTOK = "CREATE TABLE tbozelkodstok("+
			OK_NO +" INTEGER PRIMARY KEY,"+
			OK_OZELKOD +" TEXT,"+
			OK_KODNO +" INTEGER,"+
			OK_SUBE +" INTEGER);";
		
	public static String[][] FIELDS_TBOZELKODSTOK = {{TBOZELKODSTOK,TYPE_TABLE},{OK_NO,TYPE_INT},{OK_OZELKOD,TYPE_TEXT},{OK_KODNO,TYPE_INT},{OK_SUBE,TYPE_INT}};
		
	private static final String CREATE_TBCARIDETAY = "CREATE TABLE tbcaridetay("+
			CRDETAY_ID +" INTEGER PRIMARY KEY,"+
			CRDETAY_CR_NO +" INTEGER,"+
			CRDETAY_IZAHAT +" TEXT,"+
			CRDETAY_DEGER +" INTEGER);";
	
	/**
	 * This index covers all three tbcaridetay columns, led by crdetay_cr_no. A query filtering on
	 * crdetay_cr_no and crdetay_izahat can be answered from either index.
	 */
	private static String CREATE_TBCARIDETAY1 = "CREATE INDEX crdetay_cr_no ON tbcaridetay (crdetay_cr_no, crdetay_izahat, crdetay_deger);";
	private static String CREATE_TBCARIDETAY2 = "CREATE INDEX crdetay_cr_no_2 ON tbcaridetay (crdetay_cr_no, crdetay_izahat);";
	
	public static String[][] FIELDS_TBCARIDETAY = {{TBCARIDETAY,TYPE_TABLE},{CRDETAY_ID,TYPE_INT},{CRDETAY_CR_NO,TYPE_INT},{CRDETAY_IZAHAT,TYPE_TEXT},{CRDETAY_DEGER,TYPE_INT}};
	
	/**
	 * sk_bastarih and sk_sontarih are NOT NULL and default to CURRENT_TIMESTAMP, so a row inserted
	 * without them gets the same UTC start and end time. The version 4 variant of this statement
	 * is made by deleting the exact text 'sk_kdv INTEGER,'.
	 */
	private static final String CREATE_TBKOSUL = "CREATE TABLE tbkosul("+
			SK_NO +" INTEGER PRIMARY KEY,"+
			SK_ADI +" TEXT,"+
			SK_CARINO +" INTEGER,"+
			SK_CARI +" TEXT,"+
			SK_CARI2 +" TEXT,"+
			SK_CARI3 +" TEXT,"+
			SK_CARI4 +" TEXT,"+
			SK_CARI5 +" TEXT,"+
			SK_CARI6 +" TEXT,"+
			SK_CARIHARIC +" TEXT,"+
			SK_CARIHARIC2 +" TEXT,"+
			SK_CARIHARIC3 +" TEXT,"+
			SK_CARIHARIC4 +" TEXT,"+
			SK_CARIHARIC5 +" TEXT,"+
			SK_CARIHARIC6 +" TEXT,"+
			SK_STOKNO +" INTEGER,"+
			SK_STOK +" TEXT,"+
			SK_STOK2 +" TEXT,"+
			SK_STOK3 +" TEXT,"+
			SK_STOK4 +" TEXT,"+
			SK_STOK5 +" TEXT,"+
			SK_STOK6 +" TEXT,"+
			SK_STOKHARIC +" TEXT,"+
			SK_STOKHARIC2 +" TEXT,"+
			SK_STOKHARIC3 +" TEXT,"+
			SK_STOKHARIC4 +" TEXT,"+
			SK_STOKHARIC5 +" TEXT,"+
			SK_STOKHARIC6 +" TEXT,"+
			SK_MIKTAR +" NUMERIC,"+
			SK_ODEME +" TEXT,"+
			SK_ISKONTO +" NUMERIC,"+
			SK_ISKONTO2 +" NUMERIC,"+
			SK_ISKONTO3 +" NUMERIC,"+
			SK_ISKONTO4 +" NUMERIC,"+
			SK_ALTISKONTO +" NUMERIC,"+
			SK_PROMOSYON +" INTEGER,"+
			SK_PROMOSYON2 +" INTEGER,"+
			SK_PROMOSYON3 +" INTEGER,"+
			SK_PROMOSYON4 +" INTEGER,"+
			SK_PROMOSYON5 +" INTEGER,"+
			SK_PROMISKONTO +" NUMERIC,"+
			SK_PROMIKTAR +" NUMERIC,"+
			SK_MIKTARKATLA +" TEXT,"+
			SK_PROADET +" INTEGER,"+
			SK_KULLFIYAT +" TEXT,"+
			SK_SABITFIYAT +" NUMERIC,"+
			SK_BASTARIH +" DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"+
			SK_SONTARIH +" DATETIME DEFAULT CURRENT_TIMESTAMP NOT NULL,"+		
			SK_SKDURUM +" TEXT,"+
			SK_YER +" TEXT,"+
			SK_KDV +" INTEGER,"+
			SK_SUBE +" INTEGER);";
	
	/**
	 * sk_kdv is the last row here, which matches where the version 22 ALTER places that column in
	 * upgraded tables.
	 */
	public static String[][] FIELDS_TBKOSUL = {{TBKOSUL,TYPE_TABLE},{SK_NO,TYPE_INT},{SK_ADI,TYPE_TEXT},{SK_CARINO,TYPE_INT},{SK_CARI,TYPE_TEXT},{SK_CARI2,TYPE_TEXT},{SK_CARI3,TYPE_TEXT},{SK_CARI4,TYPE_TEXT},{SK_CARI5,TYPE_TEXT},{SK_CARI6,TYPE_TEXT},{SK_CARIHARIC,TYPE_TEXT},{SK_CARIHARIC2,TYPE_TEXT},{SK_CARIHARIC3,TYPE_TEXT},{SK_CARIHARIC4,TYPE_TEXT},{SK_CARIHARIC5,TYPE_TEXT},{SK_CARIHARIC6,TYPE_TEXT},{SK_STOKNO,TYPE_INT},{SK_STOK,TYPE_TEXT},{SK_STOK2,TYPE_TEXT},{SK_STOK3,TYPE_TEXT},{SK_STOK4,TYPE_TEXT},{SK_STOK5,TYPE_TEXT},{SK_STOK6,TYPE_TEXT},{SK_STOKHARIC,TYPE_TEXT},{SK_STOKHARIC2,TYPE_TEXT},{SK_STOKHARIC3,TYPE_TEXT},{SK_STOKHARIC4,TYPE_TEXT},{SK_STOKHARIC5,TYPE_TEXT},{SK_STOKHARIC6,TYPE_TEXT},{SK_MIKTAR,TYPE_NUMERIC},{SK_ODEME,TYPE_TEXT},{SK_ISKONTO,TYPE_NUMERIC},{SK_ISKONTO2,TYPE_NUMERIC},{SK_ISKONTO3,TYPE_NUMERIC},{SK_ISKONTO4,TYPE_NUMERIC},{SK_ALTISKONTO,TYPE_NUMERIC},{SK_PROMOSYON,TYPE_INT},{SK_PROMOSYON2,TYPE_INT},{SK_PROMOSYON3,TYPE_INT},{SK_PROMOSYON4,TYPE_INT},{SK_PROMOSYON5,TYPE_INT},{SK_PROMISKONTO,TYPE_NUMERIC},{SK_PROMIKTAR,TYPE_NUMERIC},{SK_MIKTARKATLA,TYPE_TEXT},{SK_PROADET,TYPE_INT},{SK_KULLFIYAT,TYPE_TEXT},{SK_SABITFIYAT,TYPE_NUMERIC},{SK_BASTARIH,TYPE_TEXT},{SK_SONTARIH,TYPE_TEXT},{SK_SKDURUM,TYPE_TEXT},{SK_YER,TYPE_TEXT},{SK_SUBE,TYPE_INT},{SK_KDV,TYPE_INT}};
	
	private static final String CREATE_TBODEMESEKLI = "CREATE TABLE tbodemesekli("+
			OS_ID +" INTEGER PRIMARY KEY,"+
			OS_KODU +" TEXT,"+
			OS_ADI +" TEXT,"+
			OS_ODEMESEKLI +" TEXT,"+
			OS_GUN +" TEXT,"+
			OS_AY +" TEXT,"+
			OS_YIL +" TEXT,"+
			OS_ERKENODEMEFAIZ +" NUMERIC,"+
			OS_GECIKMEFAIZ +" NUMERIC,"+
			OS_BANKA +" TEXT,"+
			OS_PARABIRIM +" TEXT,"+
			OS_DURUM +" TEXT,"+
			OS_TAKSITSAYISI +" INTEGER,"+
			OS_KARTKOMISYON +" INTEGER,"+
			OS_KREDIKARTI +" TEXT,"+
			OS_MUSYANARTTIRMA +" NUMERIC,"+
			OS_MUSYANEKSILTME +" NUMERIC,"+
			OS_LISTEDURUM +" TEXT,"+
			OS_DIZAYNDURUM +" TEXT);";
	
	public static String[][] FIELDS_TBODEMESEKLI = {{TBODEMESEKLI,TYPE_TABLE},{OS_ID,TYPE_INT},{OS_KODU,TYPE_TEXT},{OS_ADI,TYPE_TEXT},{OS_ODEMESEKLI,TYPE_TEXT},{OS_GUN,TYPE_TEXT},{OS_AY,TYPE_TEXT},{OS_YIL,TYPE_TEXT},{OS_ERKENODEMEFAIZ,TYPE_NUMERIC},{OS_GECIKMEFAIZ,TYPE_NUMERIC},{OS_BANKA,TYPE_TEXT},{OS_PARABIRIM,TYPE_TEXT},{OS_DURUM,TYPE_TEXT},{OS_TAKSITSAYISI,TYPE_INT},{OS_KARTKOMISYON,TYPE_INT},{OS_KREDIKARTI,TYPE_TEXT},{OS_MUSYANARTTIRMA,TYPE_NUMERIC},{OS_MUSYANEKSILTME,TYPE_NUMERIC},{OS_LISTEDURUM,TYPE_TEXT},{OS_DIZAYNDURUM,TYPE_TEXT}};
	
	/**
	 * Despite its Java name, this statement creates tbsube.
	 */
	private static final String CREATE_TBUSBE = "CREATE TABLE tbsube("+
			SB_ID +" INTEGER PRIMARY KEY,"+
			SB_NO +" TEXT,"+
			SB_ADI +" TEXT,"+
			SB_TIPI +" TEXT,"+
			SB_DURUM +" TEXT,"+
			SB_MUHASEBE +" TEXT,"+
			SB_UST_ID +" INTEGER);";
	
	public static String[][] FIELDS_TBSUBE = {{TBSUBE,TYPE_TABLE},{SB_ID,TYPE_INT},{SB_NO,TYPE_TEXT},{SB_ADI,TYPE_TEXT},{SB_TIPI,TYPE_TEXT},{SB_DURUM,TYPE_TEXT},{SB_MUHASEBE,TYPE_TEXT},{SB_UST_ID,TYPE_INT}};
	
	private static final String CREATE_TBAYARLAR = "CREATE TABLE tbayarlar("+
			AY_NO +" INTEGER PRIMARY KEY,"+
			AY_ALAN +" TEXT,"+
			AY_DEGERSTR +" TEXT,"+
			AY_DEGERINT +" INTEGER DEFAULT 0 NOT NULL,"+
			AY_DEGERFLO +" NUMERIC DEFAULT 0.0 NOT NULL);";
	
	public static String[][] FIELDS_TBAYARLAR = {{TBAYARLAR,TYPE_TABLE},{AY_NO,TYPE_INT},{AY_ALAN,TYPE_TEXT},{AY_DEGERSTR,TYPE_TEXT},{AY_DEGERINT,TYPE_INT},{AY_DEGERFLO,TYPE_NUMERIC}};
	
	/**
	 * The version 13 variant of this DDL is derived by deleting the exact text 'wpa_personel
	 * INTEGER,'.
	 */
	private static final String CREATE_TBWEBPOSSAYAR = "CREATE TABLE tbwebpossayar("+
			WPA_ID +" INTEGER PRIMARY KEY,"+
			WPA_AYAR +" TEXT,"+
			WPA_DEGER +" TEXT,"+
			WPA_PERSONEL +" INTEGER,"+
			WPA_SUBE +" INTEGER);";
	
	/**
	 * The index name is built by concatenation: tbwebpossayar + wpa_ayar + wpa_sube gives
	 * tbwebpossayarwpa_ayarwpa_sube, covering (wpa_ayar, wpa_sube, wpa_personel). The version 18
	 * DROP INDEX rebuilds the name the same way. If any of these three constants changed value,
	 * that DROP would look for a name existing databases do not have.
	 */
	private static String CREATE_TBWEBPOSSAYAR1 = "CREATE UNIQUE INDEX "+TBWEBPOSSAYAR+WPA_AYAR+WPA_SUBE+" ON "+TBWEBPOSSAYAR+"("+WPA_AYAR+","+WPA_SUBE+","+WPA_PERSONEL+");";
		
	public static String[][] FIELDS_TBWEBPOSSAYAR = {{TBWEBPOSSAYAR,TYPE_TABLE},{WPA_ID,TYPE_INT},{WPA_AYAR,TYPE_TEXT},{WPA_DEGER,TYPE_TEXT},{WPA_SUBE,TYPE_INT},{WPA_PERSONEL,TYPE_INT}};
	
	private static final String CREATE_TBURUNMUADILBARKOD = "CREATE TABLE tburunmuadilbarkod("+
			MB_NO +" INTEGER PRIMARY KEY,"+
			MB_BINO +" INTEGER,"+
			MB_URNO +" INTEGER,"+
			MB_BIRIM +" TEXT,"+
			MB_BARKOD +" TEXT,"+
			MB_BARKODTUR +" TEXT,"+
			MB_KAYITTAR +" DATETIME,"+
			MB_PERSONEL +" INTEGER);";
	
	private static String CREATE_TBURUNMUADILBARKOD1 = "CREATE INDEX mb_barkod ON tburunmuadilbarkod (mb_barkod);";
	private static String CREATE_TBURUNMUADILBARKOD2 = "CREATE INDEX mb_urno ON tburunmuadilbarkod (mb_urno,mb_birim);";
	
	public static String[][] FIELDS_TBURUNMUADILBARKOD = {{TBURUNMUADILBARKOD,TYPE_TABLE},{MB_NO,TYPE_INT},{MB_BINO,TYPE_INT},{MB_URNO,TYPE_INT},{MB_BIRIM,TYPE_TEXT},{MB_BARKOD,TYPE_TEXT},{MB_BARKODTUR,TYPE_TEXT},{MB_KAYITTAR,TYPE_TEXT},{MB_PERSONEL,TYPE_INT}};
	
	/**
	 * This creates tbpersonelsecenekler, although the Java name is spelled differently. Because
	 * perscnk_psno is UNIQUE, a second row with the same perscnk_psno fails.
	 */
	private static final String CREATE_TBPERSOBELSECENEKLER = "CREATE TABLE tbpersonelsecenekler("+
			PERSCNK_ID +" INTEGER PRIMARY KEY,"+
			PERSCNK_PSNO +" INTEGER UNIQUE,"+
			PERSCNK_ODEMESEKLI +" INTEGER DEFAULT 0 NOT NULL);";
	
	public static String[][] FIELDS_TBPERSONELSECENEKLER = {{TBPERSONELSECENEKLER,TYPE_TABLE},{PERSCNK_ID,TYPE_INT},{PERSCNK_PSNO,TYPE_INT},{PERSCNK_ODEMESEKLI,TYPE_INT}};
	
	private static final String CREATE_TBRESYAZDIRMAKURAL = "CREATE TABLE tbresyazdirmakural("+
			KRL_ID +" INTEGER PRIMARY KEY,"+
			KRL_SALON +" INTEGER DEFAULT 0,"+
			KRL_URUNGRUP +" INTEGER DEFAULT 0,"+
			KRL_YAZICI +" INTEGER DEFAULT 0,"+
			KRL_TUR +" INTEGER DEFAULT NULL);";
	
	public static String[][] FIELDS_TBRESYAZDIRMAKURAL = {{TBRESYAZDIRMAKURAL,TYPE_TABLE},{KRL_ID,TYPE_INT},{KRL_SALON,TYPE_INT},{KRL_URUNGRUP,TYPE_INT},{KRL_YAZICI,TYPE_INT},{KRL_TUR,TYPE_TEXT}};
	
	public static String[][] FIELDS_TBBIRIMTUR = {{TBBIRIMTUR,TYPE_TABLE},{BR_NO,TYPE_INT},{BR_ADI,TYPE_TEXT},{BR_ULUSLARARASIKODU,TYPE_TEXT},{BR_HKS_KOD,TYPE_TEXT}};
	
	/**
	 * This is the tbbirimtur DDL, written literally. IF NOT EXISTS turns a rerun into a no-op, and
	 * AUTOINCREMENT stops SQLite from reusing the br_no of a deleted row.
	 */
	private static String CREATE_TBBIRIMTUR = "CREATE TABLE IF NOT EXISTS tbbirimtur (  br_no INTEGER PRIMARY KEY AUTOINCREMENT,  br_adi TEXT NOT NULL DEFAULT '',  br_uluslararasikodu TEXT DEFAULT NULL,  br_hks_kod TEXT NOT NULL DEFAULT '0')";
	/**
	 * The index makes br_adi unique. Since br_adi is NOT NULL DEFAULT '', only one row can be
	 * inserted without a br_adi. SQLite accepts the single-quoted index name as an identifier.
	 */
	private static String CREATE_TBBIRIMTUR1 = "CREATE UNIQUE INDEX 'tbbirimtur_br_adi' ON  tbbirimtur (br_adi)";
	private static String CREATE_TBBIRIMTUR2 = "CREATE INDEX 'tbbirimtur_br_uluslararasikodu' ON  tbbirimtur (br_uluslararasikodu)";
	
	/**
	 * deviceId and deviceName are each UNIQUE, so an insert that repeats either value of an
	 * existing row fails.
	 */
	private static final String CREATE_TBSERIAL = "CREATE TABLE ports(id INTEGER PRIMARY KEY,deviceId TEXT UNIQUE,deviceName TEXT UNIQUE)";
	
	private static final String CREATE_TBKDVDEPARTMAN = "CREATE TABLE tbkdvdepartman("
			+ KD_ID
			+ " INTEGER PRIMARY KEY,"
			+ KD_AD
			+ " TEXT,"
			+ KD_NO
			+ " INTEGER,"
			+ KD_KDV + " INTEGER)";
	
	/**
	 * The empty string and the TS. qualifiers do not change the result, which is CREATE TABLE
	 * tbalantanim(at_id INTEGER PRIMARY KEY,at_tanim TEXT,at_alan TEXT).
	 */
	private static final String CREATE_TBALANTANIM = "CREATE TABLE tbalantanim("
			+ ""
			+ TS.AT_ID
			+ " INTEGER PRIMARY KEY,"
			+ TS.AT_TANIM
			+ " TEXT,"
			+ TS.AT_ALAN
			+ " TEXT)";
	
	// YEMEKCEKITABLO
	private static String CREATE_TBYEMEKCEKI = "CREATE TABLE IF NOT EXISTS tbyemekceki ( "
			+ " "
			+ YC_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,  "
			+ YC_ISIMID
			+ " INTEGER NOT NULL,  "
			+ YC_ADRES
			+ " TEXT DEFAULT NULL,  "
			+ YC_IL
			+ " TEXT DEFAULT NULL,  "
			+ YC_ILCE
			+ " TEXT DEFAULT NULL,  "
			+ YC_TEL
			+ " TEXT DEFAULT NULL,  "
			+ YC_FAX
			+ " TEXT DEFAULT NULL,  "
			+ YC_MAIL
			+ " TEXT DEFAULT NULL,  "
			+ YC_BANKANO
			+ " INTEGER DEFAULT NULL,  "
			+ YC_HESAPNO
			+ " TEXT DEFAULT NULL,  "
			+ YC_YETKILI
			+ " TEXT DEFAULT NULL,  "
			+ YC_VARSAYILANMIKTAR
			+ " NUMERIC NOT NULL DEFAULT '0.0000',  "
			+ YC_DURUM
			+ " TEXT NOT NULL DEFAULT 'A',  "
			+ YC_ACIKLAMA
			+ " TEXT DEFAULT NULL,  "
			+ YC_SUBE
			+ " INTEGER NOT NULL"
			+ ")";
	/**
	 * This single-column index supports lookups by yc_sube, and SQLite accepts the single-quoted
	 * name as an identifier.
	 */
	private static String CREATE_TBYEMEKCEKI1 = "CREATE INDEX 'tbyemekceki_yc_sube' ON  tbyemekceki (yc_sube)";
	
	/**
	 * This array lists the columns in the same order as the CREATE statement above it.
	 */
	public static final String[][] FIELDS_TBYEMEKCEKI = {
			{ TBYEMEKCEKI, TYPE_TABLE }, { YC_ID, TYPE_INT },
			{ YC_ISIMID, TYPE_INT }, { YC_ADRES, TYPE_TEXT },
			{ YC_IL, TYPE_TEXT }, { YC_ILCE, TYPE_TEXT }, { YC_TEL, TYPE_TEXT },
			{ YC_FAX, TYPE_TEXT }, { YC_MAIL, TYPE_TEXT },
			{ YC_BANKANO, TYPE_INT }, { YC_HESAPNO, TYPE_TEXT },
			{ YC_YETKILI, TYPE_TEXT }, { YC_VARSAYILANMIKTAR, TYPE_NUMERIC },
			{ YC_DURUM, TYPE_TEXT }, { YC_ACIKLAMA, TYPE_TEXT },
			{ YC_SUBE, TYPE_INT } };
	
	/**
	 * tbyemekcekiad has two columns. ycad_isim is NOT NULL with no default, so every insert must
	 * give it.
	 */
	private static String CREATE_TBYEMEKCEKIAD = "CREATE TABLE IF NOT EXISTS tbyemekcekiad ( "
			+ " " + YCAD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  "
			+ YCAD_ISIM + " TEXT NOT NULL" + ")";
	
	public static String[][] FIELDS_TBYEMEKCEKIAD = {
			{ TBYEMEKCEKIAD, TYPE_TABLE }, { YCAD_ID, TYPE_INT },
			{ YCAD_ISIM, TYPE_TEXT } };

	/**
	 * ychk_ycid, ychk_tarih, ychk_carino, ychk_satisid and ychk_tutar are NOT NULL without
	 * defaults and must be supplied. ychk_islem defaults to 'G', and the three ychk_tutarcari
	 * columns may be NULL.
	 */
	private static String CREATE_TBYEMEKCEKIHAREKET = "CREATE TABLE IF NOT EXISTS "
			+ TBYEMEKCEKIHAREKET
			+ " ( "
			+ " "
			+ YCHK_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,  "
			+ YCHK_YCID
			+ " INTEGER NOT NULL,  "
			+ YCHK_TARIH
			+ " datetime NOT NULL,  "
			+ YCHK_CARINO
			+ " INTEGER NOT NULL,  "
			+ YCHK_SATISID
			+ " INTEGER NOT NULL,  "
			+ YCHK_TUTAR
			+ " NUMERIC NOT NULL,  "
			+ YCHK_TUTARCARI
			+ " NUMERIC DEFAULT NULL,  "
			+ YCHK_TUTARCARIKUR
			+ " NUMERIC DEFAULT NULL,  "
			+ YCHK_TUTARCARIBIRIM
			+ " TEXT DEFAULT NULL,  "
			+ YCHK_ISLEM
			+ " TEXT NOT NULL DEFAULT 'G'"
			+ ")";
	/**
	 * The index name is built from the column: this gives 'tbyemekcekihareket_ychk_ycid', and the
	 * two below give _ychk_satisid and _ychk_carino, which keeps the three names distinct.
	 */
	private static String CREATE_TBYEMEKCEKIHAREKET1 = "CREATE INDEX 'tbyemekcekihareket_"
			+ YCHK_YCID + "' ON  " + TBYEMEKCEKIHAREKET + " (" + YCHK_YCID + ")";
	private static String CREATE_TBYEMEKCEKIHAREKET2 = "CREATE INDEX 'tbyemekcekihareket_"
			+ YCHK_SATISID
			+ "' ON  " + TBYEMEKCEKIHAREKET + " (" + YCHK_SATISID + ")";
	private static String CREATE_TBYEMEKCEKIHAREKET3 = "CREATE INDEX 'tbyemekcekihareket_"
			+ YCHK_CARINO
			+ "' ON  " + TBYEMEKCEKIHAREKET + " (" + YCHK_CARINO + ")";
	
	// tam bulus urunleri tablosu
	public static String TBURUN_FTS = "tburun_fts";
	/**
	 * These aliases reuse column names of tburun, tburunbirim and tburunmuadilbarkod as names in
	 * tburun_fts, so the full-text columns carry the same names as their counterparts. Going by
	 * the values, UFTS_BARCODE holds bi_barkodtur and UFTS_BARKODTUR holds bi_barkod.
	 */
	public static String UFTS_ID = UR_NO;
	public static String UFTS_BIRIM = BI_BIRIM;
	public static String UFTS_ADI = UR_ADI;
	public static String UFTS_KOD = UR_KOD;
	public static String UFTS_BARKODTUR = BI_BARKOD;
	public static String UFTS_MUADIL_BARCODE = MB_BARKOD;
	public static String UFTS_GRUP = UR_GRUP;
	public static String UFTS_GRUP2 = UR_GRUP2;
	public static String UFTS_BARCODE = BI_BARKODTUR;
	
	/**
	 * Traced through the code, this is CREATE VIRTUAL TABLE tburun_fts USING fts4(ur_no
	 * INTEGER,bi_birim INTEGER,ur_adi TEXT,ur_kod TEXT,bi_barkodtur TEXT,mb_barkod TEXT);. FTS4
	 * ignores the declared types and does not support ordinary CREATE INDEX. Searches go through
	 * its own full-text index with MATCH.
	 */
	private static String CREATE_TBURUN_FTS = "CREATE VIRTUAL TABLE "
			+ TBURUN_FTS + " USING fts4(" + "" + UFTS_ID + " INTEGER,"
			+ UFTS_BIRIM + " INTEGER," + UFTS_ADI + " TEXT," + UFTS_KOD
			+ " TEXT," + UFTS_BARCODE + " TEXT," + UFTS_MUADIL_BARCODE
			+ " TEXT);";
	
	/**
	 * This is the tbsonfiyat DDL, written literally. IF NOT EXISTS makes it a no-op on a database
	 * that already has the table.
	 */
	private static final String CREATE_TBSONFIYAT = "CREATE TABLE IF NOT EXISTS tbsonfiyat(sf_id INTEGER PRIMARY KEY,sf_tarih TEXT,sf_carino INTEGER,sf_urno INTEGER,sf_birim TEXT,sf_sonfiyat NUMERIC);";
	
	public static String[][] FIELDS_TBSONFIYAT = {{TBSONFIYAT,TYPE_TABLE},{SF_TARIH,TYPE_TEXT},{SF_CARINO,TYPE_INT},{SF_URNO,TYPE_INT},{SF_BIRIM,TYPE_TEXT},{SF_SONFIYAT,TYPE_NUMERIC}};
	
	private static final String CREATE_TBTABLOGORUNUM = "CREATE TABLE tbtablogorunum("+
			TG_NO +" INTEGER PRIMARY KEY,"+
			TG_PERSONEL +" INTEGER,"+
			TG_TABLO +" TEXT,"+
			TG_GIZLILER +" TEXT)";
	
	/**
	 * The unique index on (tg_personel, tg_tablo) allows one row per pair. Its name expands to
	 * 'tbtablogorunum_tg_personel'.
	 */
	private static String CREATE_TBTABLOGORUNUM1 = "CREATE UNIQUE INDEX 'tbtablogorunum_"+TG_PERSONEL+"' ON  "+TBTABLOGORUNUM+" ("+TG_PERSONEL+","+TG_TABLO+")";
		
	public static String[][] FIELDS_TBTABLOGORUNUM = {{TBTABLOGORUNUM,TYPE_TABLE},{TG_NO,TYPE_INT},{TG_PERSONEL,TYPE_INT},{TG_TABLO,TYPE_TEXT},{TG_GIZLILER,TYPE_TEXT}};
	
	/**
	 * These statements build the current schema on an empty database. Each CREATE TABLE comes
	 * before its CREATE INDEX statements, because SQLite rejects an index on a table that does not
	 * exist yet. Most CREATE TABLE strings here lack IF NOT EXISTS, so running the list against a
	 * database that already has those tables fails at the first of them. The array holds the
	 * values its fields had when the class was initialized.
	 */
	public static String[] CREATE_SQLS = {
			CREATE_TBSTOKENVANTER,
			CREATE_TBSTOKENVANTER1,
			CREATE_TBSTOKENVANTER2,
			CREATE_TBSTOKENVANTER3,
			CREATE_TBSTOKENVANTER4,
			CREATE_TBSTOKENVANTER5,
			CREATE_TBURUN,
			CREATE_TBURUN1,
			CREATE_TBURUN2,
			CREATE_TBURUN3,
			CREATE_TBURUN4,
			CREATE_TBURUN5,		
			CREATE_TBURUN6,
			CREATE_TBURUN7,
			CREATE_TBKDVDEPARTMAN,
			CREATE_TBGRUP, 
			CREATE_TBGRUP1,
			CREATE_TBGRUP2, 
			CREATE_TBGRUP3, 
			CREATE_TBGRUP4, 
			CREATE_TBGRUP5,
			CREATE_TBGRUP6,
			CREATE_TBGRUP7,
			CREATE_TBGRUP8,
			CREATE_TBURUNBIRIM,
			CREATE_TBURUNBIRIM1,
			CREATE_TBURUNBIRIM2,
			CREATE_TBURUNBIRIM3,
			CREATE_TBURUNBIRIM4,
			CREATE_TBURUNBIRIM5,
			CREATE_TBBELGE,
			CREATE_TBBELGE1,
			CREATE_TBBELGE2,
			CREATE_TBBELGE3,
			CREATE_TBSEPET,
			CREATE_TBSEPET1,			
			CREATE_TBNAKIT,
			CREATE_TBKREDIKART,
			CREATE_TBBANKA,
			CREATE_TBBANKA1,
			CREATE_TBBANKA2,
			CREATE_TBBANKAISIM,
			CREATE_TBBANKAKK,
			CREATE_TBBANKAKK1,
			CREATE_TBBANKAKKPLAN,
			CREATE_TBBANKAKKPLAN1,
			CREATE_TBBANKAKKPLAN2,
			CREATE_TBCARI,
			CREATE_TBCARI1,
			CREATE_TBCARI2,
			CREATE_TBCARISUBE,
			CREATE_TBCARISUBE1,
			CREATE_TBCARIBAKIYE,
			CREATE_TBCARIBAKIYE1,
			CREATE_TBCARIBAKIYE2,
			CREATE_TBMASAYERLESIM,
			CREATE_TBMASAYERLESIM1,
			CREATE_TBDUZEN,
			CREATE_TBDUZEN1,
			CREATE_TBDUZEN2,
			CREATE_TBDUZEN3,
			CREATE_TBDUZEN4,
			CREATE_TBDUZEN5,
			CREATE_TBDUZEN6,
			CREATE_TBDUZEN7,
			CREATE_TBSUBEAYAR,
			CREATE_TBPERSONEL,
			CREATE_TBSIRKET,
			CREATE_TBSERIAL,
			CREATE_TBKURLAR,
			CREATE_TBDOVIZ, 
			CREATE_TBDOVIZ1,
			CREATE_TBDOVIZ2,
			CREATE_TBDOVIZ3,
			CREATE_TBDOVIZ4,
			CREATE_TBOZELKODCARI,
			CREATE_TBOZELKODSTOK,
			CREATE_TBCARIDETAY,
			CREATE_TBCARIDETAY1,
			CREATE_TBCARIDETAY2,
			CREATE_TBKOSUL,
			CREATE_TBODEMESEKLI,
			CREATE_TBUSBE,
			CREATE_TBAYARLAR,
			CREATE_TBURUNMUADILBARKOD,
			CREATE_TBURUNMUADILBARKOD1,
			CREATE_TBURUNMUADILBARKOD2,
			CREATE_TBPERSOBELSECENEKLER,
			CREATE_TBRESYAZDIRMAKURAL,
			CREATE_TBALANTANIM,
			CREATE_TBWEBPOSSAYAR,
			CREATE_TBWEBPOSSAYAR1,
			CREATE_TBBIRIMTUR,
			CREATE_TBBIRIMTUR1,
			CREATE_TBBIRIMTUR2,
			CREATE_TBYEMEKCEKI,
			CREATE_TBYEMEKCEKI1,
			CREATE_TBYEMEKCEKIAD,
			CREATE_TBYEMEKCEKIHAREKET,
			CREATE_TBYEMEKCEKIHAREKET1,
			CREATE_TBYEMEKCEKIHAREKET2,
			CREATE_TBYEMEKCEKIHAREKET3,
			CREATE_TBURUN_FTS,
			CREATE_TBDUZEN20,
			CREATE_TBDUZEN21,
			CREATE_TBDUZEN22,
			CREATE_TBDUZEN23,
			CREATE_TBDUZEN24,
			CREATE_TBDUZEN25,
			CREATE_TBDUZEN26,
			CREATE_TBDUZEN27,
			CREATE_TBSUBESECENEK,
			CREATE_TBSUBESECENEK1,
			CREATE_TBSUBESECENEK2,
			CREATE_TBGRUPSTOK,
			CREATE_TBGRUPSTOK1,			
			CREATE_TBSONFIYAT,
			CREATE_TBTABLOGORUNUM,
			CREATE_TBTABLOGORUNUM1
		};
		
	/**************************************************************************************************/
	
	private static String UPDATE_CARISUBE = "ALTER TABLE tbcarisube RENAME TO tbcarisube_old";
	/**
	 * This is step 2 of the version 2 rebuild. Step 1 renamed the old table, which freed the
	 * tbcarisube name for this create.
	 */
	private static String UPDATE_CARISUBE1 = CREATE_TBCARISUBE;
	private static String UPDATE_CARISUBE2 = CREATE_TBCARISUBE1;
	/**
	 * Step 4 copies rows by explicit mapping: old cr_id to cs_id, cr_kod to cs_kod, cr_crno to
	 * cs_crno, cr_adres to cs_adres and cr_crsube to cs_sube. It must run after the new table
	 * exists and before step 5 drops tbcarisube_old.
	 */
	private static String UPDATE_CARISUBE3 = "INSERT INTO tbcarisube(cs_id,cs_kod,cs_crno,cs_adres,cs_sube) SELECT cr_id, cr_kod, cr_crno, cr_adres, cr_crsube FROM tbcarisube_old";
	private static String UPDATE_CARISUBE4 = "DROP TABLE tbcarisube_old";
	
	/**
	 * At version 3, SQLite appends bl_crsube after tbbelge's existing columns. Older rows read
	 * NULL in it.
	 */
	private static String UPDATE_TBBELGE = "ALTER TABLE tbbelge ADD bl_crsube INTEGER";
	
	/**
	 * The version 4 statements follow, one ALTER per column, because SQLite's ALTER TABLE ADD adds
	 * a single column per statement.
	 */
	private static String UPDATE_TBBELGEv4 = "ALTER TABLE tbbelge ADD bl_odemesekli INTEGER";
	
	/**
	 * tbkosul as created at version 4, without sk_kdv, which version 22 adds.
	 */
	private static String CREATE_TBKOSULv4 = CREATE_TBKOSUL.replace(SK_KDV +" INTEGER,", "");
	
	/**
	 * SQLite lets ALTER add a NOT NULL column only when the column has a non-NULL default. The
	 * DEFAULT 0 here fills every existing tbsepet row with 0.
	 */
	private static String UPDATE_TBSEPETv4 = "ALTER TABLE tbsepet ADD sp_iskonto NUMERIC DEFAULT 0 NOT NULL";
	private static String UPDATE_TBSEPET1v4 = "ALTER TABLE tbsepet ADD sp_iskonto2 INTEGER DEFAULT 0 NOT NULL";
	private static String UPDATE_TBSEPET2v4 = "ALTER TABLE tbsepet ADD sp_iskonto3 INTEGER DEFAULT 0 NOT NULL";
	private static String UPDATE_TBSEPET3v4 = "ALTER TABLE tbsepet ADD sp_iskonto4 INTEGER DEFAULT 0 NOT NULL";
	
	/**
	 * These use the same defaults as CREATE_TBSUBEAYAR, so existing rows receive the values a new
	 * row would get.
	 */
	private static String UPDATE_TBSUBEAYARv4 = "ALTER TABLE tbsubeayar ADD sa_ortak_fiyat TEXT DEFAULT E NOT NULL";
	private static String UPDATE_TBSUBEAYAR1v4 = "ALTER TABLE tbsubeayar ADD sa_varsayilan_fiyat TEXT DEFAULT 'FİYAT1' NOT NULL";
	
	/**
	 * The six ur_ozelkod columns are added as nullable TEXT, so existing tburun rows read NULL in
	 * them.
	 */
	private static String UPDATE_TBURUNv4 = "ALTER TABLE tburun ADD ur_ozelkod TEXT";
	private static String UPDATE_TBURUN1v4 = "ALTER TABLE tburun ADD ur_ozelkod2 TEXT";
	private static String UPDATE_TBURUN2v4 = "ALTER TABLE tburun ADD ur_ozelkod3 TEXT";
	private static String UPDATE_TBURUN3v4 = "ALTER TABLE tburun ADD ur_ozelkod4 TEXT";
	private static String UPDATE_TBURUN4v4 = "ALTER TABLE tburun ADD ur_ozelkod5 TEXT";
	private static String UPDATE_TBURUN5v4 = "ALTER TABLE tburun ADD ur_ozelkod6 TEXT";

	private static String UPDATE_TBCARIv4 = "ALTER TABLE tbcari ADD cr_iskonto NUMERIC";
	
	/**
	 * At version 6, existing tbbelge rows get bl_altiskonto 0.0 and, in the next statement, tbcari
	 * rows get cr_odemesekli 0, matching the CREATE defaults.
	 */
	private static String UPDATE_TBBELGEv6 = "ALTER TABLE tbbelge ADD bl_altiskonto NUMERIC DEFAULT 0.0 NOT NULL";
	
	private static String UPDATE_TBCARIv6 = "ALTER TABLE tbcari ADD cr_odemesekli INT DEFAULT 0 NOT NULL";
	
	private static String UPDATE_TBSUBEAYARv7 = "ALTER TABLE tbsubeayar ADD adisyon_secim INTEGER";	
	private static String UPDATE_TBSUBEAYAR1v7 = "ALTER TABLE tbsubeayar ADD adisyon_ayar1 TEXT";	
	private static String UPDATE_TBSEPETv7 = "ALTER TABLE tbsepet ADD sp_durum INTEGER DEFAULT 0 NOT NULL";
	
	private static String UPDATE_TBBELGEv8 = "ALTER TABLE tbbelge ADD bl_online INTEGER DEFAULT 0 NOT NULL";

	private static String UPDATE_TBSEPETv9 = "ALTER TABLE tbsepet ADD sp_aciklama TEXT";
	
	private static String UPDATE_TBPERSONELv9 = "ALTER TABLE tbpersonel ADD ps_satissifre TEXT";
	
	private static String UPDATE_TBMASAYERLESIMv10 = "ALTER TABLE tbmasayerlesim ADD my_ikontipi TEXT";
	/**
	 * my_dondur is NOT NULL, so SQLite needs the '' default to add it to a table that already has
	 * rows.
	 */
	private static String UPDATE_TBMASAYERLESIMv11 = "ALTER TABLE tbmasayerlesim ADD my_dondur TEXT NOT NULL DEFAULT ''";
	
	/**
	 * Version 12 adds dz_sql to tbduzen only. tbduzen2 is first created at version 27, from the
	 * current statement, which already contains dz_sql.
	 */
	private static String UPDATE_TBDUZENv12 = "ALTER TABLE tbduzen ADD dz_sql TEXT";
	
	/**
	 * tbwebpossayar and its unique index as created at version 13, without wpa_personel, which
	 * version 18 adds.
	 */
	private static String CREATE_TBWEBPOSSAYARv13 = CREATE_TBWEBPOSSAYAR.replace(WPA_PERSONEL +" INTEGER,", "");
	/**
	 * Traced through the code: the current index string ends ON
	 * tbwebpossayar(wpa_ayar,wpa_sube,wpa_personel); and replacing ',wpa_personel)' with ')'
	 * leaves (wpa_ayar,wpa_sube). The index name stays the same, and the version 18 DROP relies on
	 * that. String.replace returns the string unchanged when the searched text is absent, so edits
	 * to the current statements must keep every text the older-version variants search for.
	 */
	private static String CREATE_TBWEBPOSSAYAR1v13 = CREATE_TBWEBPOSSAYAR1.replace(","+WPA_PERSONEL+")", ")");
		
	/**
	 * This rebuilds tbbelge in four steps: rename the old table, create the table as it was at
	 * version 14, copy the rows, drop the old copy. The copy must precede the DROP or every
	 * document row is lost.
	 */
	private static String UPDATE_TBBELGEv14 = "ALTER TABLE tbbelge RENAME TO tbbelge_old;";
	/**
	 * tbbelge as created at version 14, without the columns that versions 17, 28, 33, 37 and 42 add.
	 */
	private static String UPDATE_TBBELGE1v14 = CREATE_TBBELGE.replace(BL_MUHONAY +" TEXT DEFAULT 'H' NOT NULL,", "")
			.replace(BL_SERIBELGENO +" TEXT,", "").replace(BL_BELGENO +" TEXT,", "").replace(BL_PSKULL +" INTEGER,", "")
			.replace(BL_UUID +" TEXT,", "").replace(BL_SIPARISDURUM + " TEXT,", "");
	/**
	 * Copies by name, since the columns that versions 3 to 8 added stand at the end of the old
	 * table but in the middle of the new one.
	 */
	private static String ALANLAR_TBBELGEv14 = BL_ID +","+ BL_IZAHAT +","+ BL_DURUM +","+ BL_CRNO +","+ BL_CRSUBE +","+ BL_PSNO +","+ BL_ONLINE +","
			+ BL_ODEMESEKLI +","+ BL_ODEME +","+ BL_ACIKLAMA +","+ BL_KUR +","+ BL_DOVIZ +","+ BL_CARIKUR +","+ BL_CARIDOVIZ +","+ BL_TUTAR +","+ BL_ALTISKONTO +","+ BL_TARIH;
	/**
	 * Traced through the code, this is INSERT INTO tbbelge (bl_id,...,bl_tarih) SELECT
	 * bl_id,...,bl_tarih FROM tbbelge_old with the 17 names from the list above. Those 17 are
	 * every column of the version 14 table, so no column falls back to its default. Copying bl_id
	 * keeps the existing row ids.
	 */
	private static String UPDATE_TBBELGE2v14 = "INSERT INTO tbbelge ("+ ALANLAR_TBBELGEv14 +") SELECT "+ ALANLAR_TBBELGEv14 +" FROM tbbelge_old;";
	/**
	 * Any index the old table had moved with it on rename and kept its name. Re-creating bl_id,
	 * bl_crno or bl_izahat before this DROP would therefore clash with an existing name, which is
	 * why the four index steps come after it.
	 */
	private static String UPDATE_TBBELGE3v14 = "DROP TABLE tbbelge_old;";
	private static String UPDATE_TBBELGE4v14 = CREATE_TBBELGE1;
	private static String UPDATE_TBBELGE5v14 = CREATE_TBBELGE2;
	private static String UPDATE_TBBELGE6v14 = CREATE_TBBELGE3;
	private static String UPDATE_TBBELGE7v14 = CREATE_TBBELGE4;

	/**
	 * ur_transfer is NOT NULL, so existing tburun rows get '' from the default.
	 */
	private static String UPDATE_TBURUNv16 = "ALTER TABLE tburun ADD ur_transfer TEXT NOT NULL DEFAULT ''";

	/**
	 * Existing tbbelge rows get 'H', the same default the CREATE statement gives.
	 */
	private static String UPDATE_TBBELGEv17 = "ALTER TABLE tbbelge ADD bl_muhonay TEXT NOT NULL DEFAULT 'H'";

	/**
	 * Existing tbwebpossayar rows get wpa_personel '0' from the default, which SQLite requires for
	 * a NOT NULL column added by ALTER.
	 */
	private static String UPDATE_TBWEBPOSSAYARv18 = "ALTER TABLE tbwebpossayar ADD wpa_personel INTEGER NOT NULL DEFAULT '0'";
	/**
	 * This drops the version 13 index by its concatenated name so the next step can re-create that
	 * name over three columns. SQLite cannot change an index's columns in place, and creating the
	 * new index first would fail because the name is taken.
	 */
	private static String UPDATE_TBWEBPOSSAYAR1v18 = "DROP INDEX "+TBWEBPOSSAYAR+WPA_AYAR+WPA_SUBE;
	private static String UPDATE_TBWEBPOSSAYAR2v18 = CREATE_TBWEBPOSSAYAR1;

	private static String UPDATE_TBSEPETv20= "ALTER TABLE tbsepet ADD sp_iptal INTEGER DEFAULT 0 NOT NULL";
	/**
	 * Existing tburun rows get '' in ur_adi2 from the NOT NULL default.
	 */
	private static String UPDATE_TBURUNv21 = "ALTER TABLE tburun ADD ur_adi2 TEXT NOT NULL DEFAULT ''";

	/**
	 * At version 25, existing tbnakit rows get nk_kur 1 and nk_birim 'TL' from these defaults.
	 */
	private static String UPDATE_TBNAKITv25 = "ALTER TABLE tbnakit ADD nk_kur NUMERIC NOT NULL DEFAULT '1'";
	private static String UPDATE_TBNAKIT2v25 = "ALTER TABLE tbnakit ADD nk_birim TEXT NOT NULL DEFAULT 'TL'";
	/**
	 * At version 26, existing tbkredikart rows get kk_kur 1 and kk_birim 'TL' from these defaults.
	 */
	private static String UPDATE_TBKREDIKARTIv26 = "ALTER TABLE tbkredikart ADD kk_kur NUMERIC NOT NULL DEFAULT '1'";
	private static String UPDATE_TBKREDIKARTI2v26 = "ALTER TABLE tbkredikart ADD kk_birim TEXT NOT NULL DEFAULT 'TL'";

	/**
	 * These two nullable TEXT columns have no default, so existing tbbelge rows read NULL in both.
	 */
	private static String UPDATE_TBBELGEv28 = "ALTER TABLE tbbelge ADD bl_seribelgeno TEXT";
	private static String UPDATE_TBBELGE2v28 = "ALTER TABLE tbbelge ADD bl_belgeno TEXT";

	/**
	 * Version 29 adds ur_tipi and three tbsepet columns. Existing tbsepet rows get sp_urunsira 1
	 * and sp_stoksira 0, while sp_grupsira stays NULL.
	 */
	private static String UPDATE_TBURUNv29 = "ALTER TABLE tburun ADD ur_tipi TEXT";
	private static String UPDATE_SEPETv29= "ALTER TABLE tbsepet ADD sp_urunsira INTEGER DEFAULT 1 NOT NULL";
	private static String UPDATE_SEPET1v29 = "ALTER TABLE tbsepet ADD sp_stoksira INTEGER DEFAULT 0 NOT NULL";
	private static String UPDATE_SEPET2v29 = "ALTER TABLE tbsepet ADD sp_grupsira INTEGER";

	/**
	 * This adds ur_favori. In UPGRADE_SQL it is listed under version 31.
	 */
	private static String UPDATE_TBURUNv30 = "ALTER TABLE tburun ADD ur_favori INTEGER";

	private static String UPDATE_TBPERSONELv32 = "ALTER TABLE tbpersonel ADD ps_kulladi TEXT";
	private static String UPDATE_TBPERSONEL1v32 = "ALTER TABLE tbpersonel ADD ps_sifre TEXT";
	
	/**
	 * This and each single-column addition below it, through version 43, carries no default, so
	 * rows already present read NULL in the new column.
	 */
	private static String UPDATE_TBBELGEv33 = "ALTER TABLE tbbelge ADD bl_pskull INTEGER";
	
	private static String UPDATE_TBSEPETv34 = "ALTER TABLE tbsepet ADD sp_satici INTEGER";

	private static String UPDATE_TBURUNv35 = "ALTER TABLE tburun ADD ur_aciklama TEXT";

	private static String UPDATE_TBSIRKETv36 = "ALTER TABLE tbsirket ADD si_logo TEXT";

	private static String UPDATE_TBBELGEv37 = "ALTER TABLE tbbelge ADD bl_uuid TEXT";

	private static String UPDATE_TBSEPETv38 = "ALTER TABLE tbsepet ADD sp_serverid INTEGER";

	private static String UPDATE_TBURUNv39 = "ALTER TABLE tburun ADD ur_garantisure INTEGER";

	private static String UPDATE_TBSEPETv40 = "ALTER TABLE tbsepet ADD sp_siparisdurum TEXT";

	private static String UPDATE_TBURUNv41 = "ALTER TABLE tburun ADD ur_siparisdurum TEXT";

	private static String UPDATE_TBBELGEv42 = "ALTER TABLE tbbelge ADD bl_siparisdurum TEXT";

	private static String UPDATE_TBGRUPv43 = "ALTER TABLE tbgrup ADD gr_transfer TEXT";

	
	
	/**
	 * Each row is {version, statement}, with the version written as a decimal string, and rows run
	 * in ascending version order. Within a version, rows follow their dependencies: the version 2
	 * and 14 rebuilds rename, create, copy and drop, and version 18 adds its column, then drops
	 * and re-creates the index. The version 4, 13 and 14 variants leave out the columns later
	 * versions add, since a repeated ALTER ADD of an existing column fails. SQLite accepts the
	 * backtick quoting in the version 22 and 23 statements.
	 */
	public static String[][] UPGRADE_SQL = { 
			
											  { "2", UPDATE_CARISUBE }, 
											  { "2", UPDATE_CARISUBE1 },
											  { "2", UPDATE_CARISUBE2 }, 
											  { "2", UPDATE_CARISUBE3 },
											  { "2", UPDATE_CARISUBE4},
											  { "3", UPDATE_TBBELGE},
											  
											  { "4", CREATE_TBOZELKODCARI},
											  { "4", CREATE_TBOZELKODSTOK},
											  { "4", CREATE_TBCARIDETAY},
											  { "4", CREATE_TBCARIDETAY1},
											  { "4", CREATE_TBCARIDETAY2},
											  { "4", CREATE_TBKOSULv4},
											  { "4", UPDATE_TBBELGEv4},
											  { "4", UPDATE_TBSEPET1v4},
											  { "4", UPDATE_TBSEPET2v4},
											  { "4", UPDATE_TBSEPET3v4},
											  { "4", UPDATE_TBSEPETv4},
											  { "4", CREATE_TBODEMESEKLI},
											  { "4", UPDATE_TBSUBEAYARv4},
											  { "4", UPDATE_TBSUBEAYAR1v4},
											  { "4", CREATE_TBUSBE},
											  { "4", UPDATE_TBURUNv4},
											  { "4", UPDATE_TBURUN1v4},
											  { "4", UPDATE_TBURUN2v4},
											  { "4", UPDATE_TBURUN3v4},
											  { "4", UPDATE_TBURUN4v4},
											  { "4", UPDATE_TBURUN5v4},
											  { "4", CREATE_TBAYARLAR},
											  { "4", UPDATE_TBCARIv4},
											  
											  // versiyon 5
											  { "5", CREATE_TBURUNMUADILBARKOD},
											  { "5", CREATE_TBURUNMUADILBARKOD1},
											  { "5", CREATE_TBURUNMUADILBARKOD2},
											  
											  // versiyon 6
											  { "6", UPDATE_TBBELGEv6},
											  { "6", UPDATE_TBCARIv6},
											  { "6", CREATE_TBPERSOBELSECENEKLER},
											  
											  // versiyon 7
											  { "7", UPDATE_TBSUBEAYARv7},
											  { "7", UPDATE_TBSUBEAYAR1v7},
											  { "7", CREATE_TBRESYAZDIRMAKURAL},
											  { "7", UPDATE_TBSEPETv7},
											  
											  // versiyon 8
											  { "8", UPDATE_TBBELGEv8},
											  
											  // versiyon 9
											  { "9", UPDATE_TBSEPETv9},
											  { "9", CREATE_TBALANTANIM},
											  { "9", UPDATE_TBPERSONELv9},
											  
											  // versiyon 10
											  { "10", UPDATE_TBMASAYERLESIMv10},
											  
											  // versiyon 11
											  { "11", UPDATE_TBMASAYERLESIMv11},
											  
											  // versiyon 12
											  { "12", UPDATE_TBDUZENv12},
											  
											  // versiyon 13
											  { "13", CREATE_TBWEBPOSSAYARv13 },
											  { "13", CREATE_TBWEBPOSSAYAR1v13 },
											  
											  // versiyon 14
											  { "14", UPDATE_TBBELGEv14 },
											  { "14", UPDATE_TBBELGE1v14 },
											  { "14", UPDATE_TBBELGE2v14 },
											  { "14", UPDATE_TBBELGE3v14 },
											  { "14", UPDATE_TBBELGE4v14 },
											  { "14", UPDATE_TBBELGE5v14 },
											  { "14", UPDATE_TBBELGE6v14 },
											  { "14", UPDATE_TBBELGE7v14 },
											  
											  // versiyon 15
											  { "15", CREATE_TBBIRIMTUR },
											  { "15", CREATE_TBBIRIMTUR1 },
											  { "15", CREATE_TBBIRIMTUR2 },
											  
											  // versiyon 16
											  { "16", UPDATE_TBURUNv16 },

											  // versiyon 17
											  { "17", UPDATE_TBBELGEv17 },

											  // versiyon 18
											  { "18", UPDATE_TBWEBPOSSAYARv18 },
											  { "18", UPDATE_TBWEBPOSSAYAR1v18 },
											  { "18", UPDATE_TBWEBPOSSAYAR2v18 },

											  // versiyon 19 - yemekcekiler tablosu
											  { "19", CREATE_TBYEMEKCEKI },
											  { "19", CREATE_TBYEMEKCEKI1 },
											  { "19", CREATE_TBYEMEKCEKIAD },
											  { "19", CREATE_TBYEMEKCEKIHAREKET },
											  { "19", CREATE_TBYEMEKCEKIHAREKET1 },
											  { "19", CREATE_TBYEMEKCEKIHAREKET2 },
											  { "19", CREATE_TBYEMEKCEKIHAREKET3 },

											  // versiyon 20 - sepete iptal sütunu ekle
											  { "20", UPDATE_TBSEPETv20},

											  // versiyon 21
											  { "21", UPDATE_TBURUNv21},

                                              // versiyon 22
                                              { "22", "ALTER TABLE  `tbkosul` ADD  `sk_kdv` INTEGER NOT NULL DEFAULT  '0'"},

                                              // versiyon 23
                                              { "23", "ALTER TABLE  `tburun` ADD  `ur_grup2` INTEGER NOT NULL DEFAULT  '0'"},

                                              // versiyon 24
                                              { "24", CREATE_TBURUN_FTS},

                                              // versiyon 25
                                              { "25", UPDATE_TBNAKITv25 },
                                              { "25", UPDATE_TBNAKIT2v25 },

                                              // versiyon 26
                                              { "26", UPDATE_TBKREDIKARTIv26 },
                                              { "26", UPDATE_TBKREDIKARTI2v26 },

                                              // versiyon 27
                                              { "27", CREATE_TBDUZEN20 },
                                              { "27", CREATE_TBDUZEN21 },
                                              { "27", CREATE_TBDUZEN22 },
                                              { "27", CREATE_TBDUZEN23 },
                                              { "27", CREATE_TBDUZEN24 },
                                              { "27", CREATE_TBDUZEN25 },
                                              { "27", CREATE_TBDUZEN26 },
                                              { "27", CREATE_TBDUZEN27 },
                                              { "27", CREATE_TBSUBESECENEK },
                                              { "27", CREATE_TBSUBESECENEK1 },
                                              { "27", CREATE_TBSUBESECENEK2 },

                                              // versiyon 28
                                              { "28", UPDATE_TBBELGEv28 },
                                              { "28", UPDATE_TBBELGE2v28 },

                                              // versiyon 29
                                              { "29", CREATE_TBGRUPSTOK },
											  { "29", CREATE_TBGRUPSTOK1 },
                                              { "29", UPDATE_TBURUNv29 },
                                              { "29", UPDATE_SEPETv29 },
                                              { "29", UPDATE_SEPET1v29 },
                                              { "29", UPDATE_SEPET2v29 },
											  { "29", CREATE_TBSONFIYAT },

											  //version 30
											  { "30", CREATE_TBTABLOGORUNUM },
											  { "30", CREATE_TBTABLOGORUNUM1 },
											  
											  //version 31
											  { "31", UPDATE_TBURUNv30},

											  //version 32
											  { "32", UPDATE_TBPERSONELv32},
											  { "32", UPDATE_TBPERSONEL1v32},

											  //version 33
											  { "33", UPDATE_TBBELGEv33 },

											  //version 34
											  { "34", UPDATE_TBSEPETv34 },

											  //version 35
											  { "35", UPDATE_TBURUNv35 },

											  //version 36
											  { "36", UPDATE_TBSIRKETv36 },

											  //version 37
											  { "37", UPDATE_TBBELGEv37 },

											  //version 38
											  { "38", UPDATE_TBSEPETv38 },

											  //version 39
											  { "39", UPDATE_TBURUNv39 },

											  //version 40
 											  { "40", UPDATE_TBSEPETv40 },

											  //version 41
											  { "41", UPDATE_TBURUNv41 },

											  //version 42
 											  { "42", UPDATE_TBBELGEv42 },

										      //version 43
 											  { "43", UPDATE_TBGRUPv43 }
 		
										   };
	
}
