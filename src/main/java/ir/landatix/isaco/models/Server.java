/*
 * Lists the service base addresses as enum constants. toString returns the stored address, so a
 * constant placed in string concatenation yields the address itself. The constants are grouped by
 * service, with MAIN and TEST variants for several of them.
 */
package ir.landatix.isaco.models;

public enum Server {

    MAIN_SITE("https://siteapi.company.example"),
    TEST_SITE("https://testsiteapi.company.example"),

    MAIN_APP("https://app.company.example/api"),
    BASE_AP("https://app.company.example/Content/Cars/"),

    MAIN_CSM("https://csmapi.company.example"),
    TEST_CSM("https://testcsmapi.company.example"),

    MAIN_AP("https://apapi.company.example"),
    TEST_AP("https://testapapi.company.example"),

    TEST_IMAGE("http://testap.company.example/images/Content/Cars"),
    MAIN_IMAGE("http://ap.company.example/images/Content/Cars");

    /**
     * Final and set only by the constructor, so each constant's address never changes at run time.
     */
    private final String text;

    Server(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

}
