package jp.dalrovel.com.at.resources;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 2131558454;
    }

    public static final class xml {
        private xml() {}

        public static final int network_security_config = 2131755010;
    }
}
