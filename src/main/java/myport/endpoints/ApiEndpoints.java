package myport.endpoints;

import android.net.Uri;

public final class ApiEndpoints {
  /**
   * Public and writable, so getLoginUrl returns whatever was last assigned here.
   */
  public static String loginUrl = "https://login.vendor.example/";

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
     return "https://api.vendor.example/serviceapi/";
  }

  public static String getLoginUrl() {
     return loginUrl;
  }
}
