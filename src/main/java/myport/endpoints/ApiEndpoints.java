package myport.endpoints;

import android.net.Uri;

public final class ApiEndpoints {
  /**
   * Public and writable, so getLoginUrl returns whatever was last assigned here.
   */
  public static String loginUrl = backend("https://login.vendor.example/");

  static {
     // These URIs are built but their results are not kept.
     new Uri.Builder().scheme("https").authority("api.vendor.example").appendPath("serviceapi").build();
     new Uri.Builder().scheme("https").authority("login.vendor.example").build();
     new Uri.Builder().scheme("https").authority("api.eu.vendor.example").path("serviceapi/sip/").build();
     new Uri.Builder().scheme("https").authority("api.vendor.example").path("serviceapi/notification/").build();
  }

  /**
   * The fixed base ends in a slash, so relative paths append under serviceapi.
   */
  public static String getApiUrl() {
     return backend("https://api.vendor.example/serviceapi/");
  }

  /**
   * The one setting for the backend: the system property "myport.backend", a base URL such as
   * "https://127.0.0.1:8443/", takes the place of the scheme and host of a URL named in the code.
   * Unset, the URL stays as named.
   */
  public static String backend(String url) {
     String base = System.getProperty("myport.backend");
     return base == null ? url : url.replaceFirst("^https://[^/]+/", base);
  }

  public static String getLoginUrl() {
     return loginUrl;
  }
}
