package ru.draratia.app;

/**
 * The company chosen on the company step and, after login, the page to open for the user.
 */
public class CompanyInfo {
    /**
     * Every field stays null until its setter runs. No setter checks its argument, so a null or
     * empty value is stored as given.
     */
    private String subdomain;
    private String logoUrl;
    private String mainPageUrl;
    private String userData;

    public String getSubdomain() {
        return subdomain;
    }

    public void setSubdomain(String subdomain) {
        this.subdomain = subdomain;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getMainPageUrl() {
        return mainPageUrl;
    }

    public void setMainPageUrl(String mainPageUrl) {
        this.mainPageUrl = mainPageUrl;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }
}
