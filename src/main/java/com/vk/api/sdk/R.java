package com.vk.api.sdk;

public final class R {
   private R() {}

   public static final class id {
      public static final int progress = 2131362094;
      public static final int webView = 2131362258;

      private id() {}
   }

   public static final class layout {
      public static final int vk_webview_auth_dialog = 2131558548;

      private layout() {}
   }

   public static final class string {
      public static final int vk_captcha_hint = 2131820765;
      public static final int vk_confirm = 2131820766;
      public static final int vk_retry = 2131820767;

      private string() {}
   }

   public static final class style {
      public static final int VK_Transparent = 2131886638;

      private style() {}
   }
}
