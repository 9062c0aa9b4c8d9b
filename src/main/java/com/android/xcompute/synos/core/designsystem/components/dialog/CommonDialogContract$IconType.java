package com.android.xcompute.synos.core.designsystem.components.dialog;

/**
 * Closed set of icon kinds. Each kind is a singleton with a private constructor, so INSTANCE is
 * its only value.
 */
public interface CommonDialogContract$IconType {

    public static final class Error implements CommonDialogContract$IconType {

        public static final Error INSTANCE = new Error();

        public boolean equals(Object obj) {
            if (this != obj) {
                // Any object of the same class counts as equal, which, with one instance, matches
                // identity.
                return (obj instanceof Error) && true;
            }
            return true;
        }

        public int hashCode() {
            // Fixed hash, so equal objects always hash alike; the value carries no other meaning
            // here.
            return 1981958833;
        }

        public String toString() {
            // Prints the bare kind name, with no package or fields.
            return "Error";
        }

        private Error() {
        }
    }

    public static final class Info implements CommonDialogContract$IconType {

        public static final Info INSTANCE = new Info();

        public boolean equals(Object obj) {
            if (this != obj) {
                // Same equality rule as Error.
                return (obj instanceof Info) && true;
            }
            return true;
        }

        public int hashCode() {
            return 895333093;
        }

        public String toString() {
            return "Info";
        }

        private Info() {
        }
    }

    public static final class Success implements CommonDialogContract$IconType {

        public static final Success INSTANCE = new Success();

        public boolean equals(Object obj) {
            if (this != obj) {
                // Same equality rule as Error.
                return (obj instanceof Success) && true;
            }
            return true;
        }

        public int hashCode() {
            return 1603744364;
        }

        public String toString() {
            return "Success";
        }

        private Success() {
        }
    }

    public static final class Warning implements CommonDialogContract$IconType {

        public static final Warning INSTANCE = new Warning();

        public boolean equals(Object obj) {
            if (this != obj) {
                // Same equality rule as Error.
                return (obj instanceof Warning) && true;
            }
            return true;
        }

        public int hashCode() {
            return 300392965;
        }

        public String toString() {
            return "Warning";
        }

        private Warning() {
        }
    }
}
