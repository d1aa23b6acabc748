package info.lanmebex.deviceatlas.deviceinfo;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for creating properties from
 * {@link MediaCodecList} class.
 */
public class MediaCodecProperties {
    private static final String SUPPORTED_MEDIA_CODECS = "supportedMediaCodecs";

    public static JSONObject getProperties() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(SUPPORTED_MEDIA_CODECS, getSupportedMediaCodecs());

        return jsonObject;
    }

    /**
     * Method responsible for obtaining all supported media codecs.
     *
     * @return JSONArray with set of all supported media codecs
     */
    private static JSONArray getSupportedMediaCodecs() {
        // A set, so a MIME type offered by several codecs appears only once. Array order follows
        // the set's iteration order and is not stable.
        HashSet<String> codecsSet = new HashSet<String>();

        for (MediaCodecInfo codecInfo : getMediaCodecInfos()) {
            // getSupportedTypes needs API 16. Below that getMediaCodecInfos is already empty, so
            // the result is an empty array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                codecsSet.addAll(Arrays.asList(codecInfo.getSupportedTypes()));
            }
        }

        return new JSONArray(codecsSet);
    }

    /**
     * Methods responsible for obtaining supported media codecs information.
     *
     * @return List with set of {@link MediaCodecInfo} obtained
     * using {@link MediaCodecList}
     */
    private static List<MediaCodecInfo> getMediaCodecInfos() {
        List<MediaCodecInfo> codecsSet = new ArrayList<MediaCodecInfo>();

        // From API 21 the list includes all codecs, not only the regular ones. API 16 to 20 use
        // the static indexed accessors, and older levels yield an empty list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            codecsSet.addAll(Arrays.asList(
                new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                codecsSet.add(MediaCodecList.getCodecInfoAt(i));
            }
        }
        return codecsSet;
    }

}
