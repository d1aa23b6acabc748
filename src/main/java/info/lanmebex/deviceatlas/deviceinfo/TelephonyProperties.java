/*
 * Collects telephony state from TelephonyManager into a JSON object: network operator data, SIM
 * operator data when the SIM is ready, MMS user agent details, voice and multi-SIM capabilities,
 * and device identifiers. Each group is guarded by the API level that introduced its calls. Groups
 * that may need a permission are wrapped so that a SecurityException just leaves out the remaining
 * keys. The identifier helpers check the radio type first: the type allocation code and IMEI are
 * filled only for GSM phones, and the manufacturer id and MEID only for CDMA phones. Each
 * identifier falls back to an empty string.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for creating properties from
 * {@link TelephonyManager} class.
 */
class TelephonyProperties {
    private static final String IS_ROAMING = "isRoaming";
    private static final String PHONE_TYPE = "phoneType";
    private static final String NETWORK_MCC_MNC = "networkMccMnc";
    private static final String NETWORK_OPERATOR = "networkOperator";
    private static final String NETWORK_COUNTRY_ISO = "networkCountryIso";
    private static final String SIM_MCC_MNC = "simMccMnc";
    private static final String SIM_OPERATOR = "simOperator";
    private static final String SIM_COUNTRY_ISO = "simCountryIso";
    private static final String MMS_UA_PROF_URL = "mmsUaProfUrl";
    private static final String MMS_UA = "mmsUa";
    private static final String IS_VOICE_CAPABLE = "isVoiceCapable";
    private static final String PHONE_COUNT = "phoneCount";
    private static final String IS_HEARING_AID_COMPATIBLE = "isHearingAidCompatibilitySupported";
    private static final String IS_TTY_MODE_SUPPORTED = "isTtyModeSupported";
    private static final String TAC = "tac";
    /**
     * An IMEI begins with its 8-digit type allocation code, so the first TAC_LEN characters serve
     * as the fallback TAC.
     */
    private static final int TAC_LEN = 8;
    private static final String MANUFACTURER_ID = "manufacturerId";
    /**
     * In the fallback path, the manufacturer code is taken as the first 8 characters of the MEID.
     */
    private static final int MANUFACTURER_ID_LEN = 8;
    private static final String IMEI = "imei";
    private static final String BLANK_STR = "";


    public static JSONObject getProperties(Context context) throws JSONException {
        TelephonyManager telephonyManager = (TelephonyManager) context
            .getSystemService(Context.TELEPHONY_SERVICE);

        JSONObject jsonObject = new JSONObject();

        jsonObject.put(IS_ROAMING, telephonyManager.isNetworkRoaming());
        jsonObject.put(PHONE_TYPE, getPhoneType(telephonyManager));
        // getNetworkOperator returns the combined MCC and MNC digits of the registered network,
        // which is why this key is named for them.
        jsonObject.put(NETWORK_MCC_MNC, telephonyManager.getNetworkOperator());
        jsonObject.put(NETWORK_OPERATOR, telephonyManager.getNetworkOperatorName());
        jsonObject.put(NETWORK_COUNTRY_ISO, telephonyManager.getNetworkCountryIso());

        // SIM fields are added only when the SIM state is READY; with no SIM, a locked SIM or any
        // other state, these three keys are absent.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            jsonObject.put(SIM_MCC_MNC, telephonyManager.getSimOperator());
            jsonObject.put(SIM_OPERATOR, telephonyManager.getSimOperatorName());
            jsonObject.put(SIM_COUNTRY_ISO, telephonyManager.getSimCountryIso());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // If the first call throws, neither MMS key is written; if only the second throws, the
            // URL key stays.
            try {
                jsonObject.put(MMS_UA_PROF_URL, telephonyManager.getMmsUAProfUrl());
                jsonObject.put(MMS_UA, telephonyManager.getMmsUserAgent());
            } catch (SecurityException ex) {

            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            jsonObject.put(IS_VOICE_CAPABLE, telephonyManager.isVoiceCapable());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The same partial-write rule holds here: keys put before a SecurityException remain,
            // and later ones are skipped.
            try {
                jsonObject.put(PHONE_COUNT, telephonyManager.getPhoneCount());
                jsonObject.put(IS_HEARING_AID_COMPATIBLE,
                        telephonyManager.isHearingAidCompatibilitySupported());
                jsonObject.put(IS_TTY_MODE_SUPPORTED, telephonyManager.isTtyModeSupported());
            } catch (SecurityException ex) {

            }
        }

        jsonObject.put(TAC, getTac(telephonyManager));
        jsonObject.put(MANUFACTURER_ID, getManufacturerId(telephonyManager));
        jsonObject.put(IMEI, getImei(telephonyManager));

        return jsonObject;
    }

    private static String getPhoneType(TelephonyManager manager) {
        int phoneType = manager.getPhoneType();
        String result;
        // Known constants map to lowercase names, and any other value is kept as its number, e.g.
        // 7 becomes "id=7".
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_NONE:
                result = "none";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                result = "gsm";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                result = "cdma";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                result = "sip";
                break;
            default:
                result = "id=" + phoneType;
                break;
        }

        return result;
    }

    private static String getTac(TelephonyManager manager) {
        String tac = null;
        if (isPhoneTypeGsm(manager)) {

            // From API 29 the platform supplies the TAC directly. Earlier releases cut it from the
            // IMEI, and an IMEI shorter than 8 characters, including the empty fallback, yields an
            // empty TAC.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                tac = manager.getTypeAllocationCode();
            } else {
                String imei = getImei(manager);
                if (imei.length() >= TAC_LEN) {
                    tac = imei.substring(0, TAC_LEN);
                }
            }
        }
        return tac == null ? BLANK_STR : tac;
    }

    private static String getManufacturerId(TelephonyManager manager) {
        String manufacturerId = BLANK_STR;
        if (isPhoneTypeCdma(manager)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                manufacturerId = manager.getManufacturerCode();
            } else {
                String meid = getMeid(manager);
                if (meid.length() >= MANUFACTURER_ID_LEN) {
                    manufacturerId = meid.substring(0, MANUFACTURER_ID_LEN);
                }
            }
        }
        // A null code from the platform becomes the empty string, so the manufacturerId key is
        // written with a string value.
        return manufacturerId != null ? manufacturerId : BLANK_STR;
    }

    private static String getImei(TelephonyManager manager) {
        String imei = null;
        if (isPhoneTypeGsm(manager)) {
            try {
                // getImei was added in API 26, and before that getDeviceId serves on GSM phones. A
                // SecurityException, as when the phone state permission is missing, leaves the
                // empty fallback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = manager.getImei();
                } else {
                    imei = manager.getDeviceId();
                }
            } catch (SecurityException ex) {

            }
        }
        return imei == null ? BLANK_STR : imei;
    }

    private static String getMeid(TelephonyManager manager) {
        String meid = null;
        if (isPhoneTypeCdma(manager)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    meid = manager.getMeid();
                } else {
                    meid = manager.getDeviceId();
                }
            } catch (SecurityException ex) {

            }
        }
        return meid == null ? BLANK_STR : meid;

    }


    /**
     * Each check calls getPhoneType again, so a single getProperties call asks the manager for the
     * phone type several times.
     */
    private static boolean isPhoneTypeGsm(TelephonyManager manager) {
        return manager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
    }

    private static boolean isPhoneTypeCdma(TelephonyManager manager) {
        return manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
    }
}
