/*
 * Enums stored with local annotation rows. Three pair a boolean state with the integer written to
 * the row, 0 for FALSE and 1 for TRUE. The fourth names the viewer's current action and has no
 * code.
 */
package com.valnoro.android.watchdoxapi.Annotation;

/**
 * Flags stored with the local annotation rows, and the viewer's annotation mode.
 */
public class AnnotationConstants {

    public enum AnnotationSync {
        FALSE(0), TRUE(1);

        private final int code;

        AnnotationSync(int code) {
            this.code = code;
        }

        /**
         * Writing getCode rather than the ordinal keeps stored values tied to the declared codes
         * if constants are reordered.
         */
        public int getCode() {
            return code;
        }
    }

    public enum AnnotationVisibleState {
        FALSE(0), TRUE(1);

        private final int code;

        AnnotationVisibleState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum AnnotationDeleteState {
        FALSE(0), TRUE(1);

        private final int code;

        AnnotationDeleteState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum AnnotationOperation {
        OPERATION_NONE, CREATE_ANNOTATION
    }
}
