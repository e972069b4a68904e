package sb.utils;

import okhttp3.OkHttpClient;

/**
 * The HTTP client Fresco's image pipeline uses (ImageUtils.initFresco).
 */
public class MyOkHttpClient extends OkHttpClient {
}
