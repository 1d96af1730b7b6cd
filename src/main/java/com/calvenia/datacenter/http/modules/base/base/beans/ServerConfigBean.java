package com.calvenia.datacenter.http.modules.base.base.beans;

/**
 * The server config: the addresses of the agreement, the privacy policy and the website.
 */
public class ServerConfigBean {

    private DataBean data = new DataBean();

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String user_agreement;
        private String privacy_policy;
        private String official_website;

        public String getUserAgreement() {
            return user_agreement;
        }

        public String getPrivacyPolicy() {
            return privacy_policy;
        }

        public String getOfficialWebsite() {
            return official_website;
        }
    }
}
