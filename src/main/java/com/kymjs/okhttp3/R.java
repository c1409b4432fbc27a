package com.kymjs.okhttp3;

public final class R {
    private R() {}

    public final static class string {
        public final static int rxvolley_app_name = 2131558475;
        private string() {}
    }
}
