/*
 * Every call answers false; no state is read or kept.
 */
package unnamed;

// Stand-in for the licence service, which is not part of this project: it never grants a licence.
public final class LicenseChecker {
    public static boolean isLicensed() {
        return false;
    }
}
