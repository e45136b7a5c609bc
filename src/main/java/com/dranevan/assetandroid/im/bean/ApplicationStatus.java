package com.dranevan.assetandroid.im.bean;

/**
 * Whether the user is in a group, and the user's join application if there is one.
 */
public class ApplicationStatus {
    private boolean in_group;
    private Application application;

    public boolean isIn_group() {
        return in_group;
    }

    public void setIn_group(boolean in_group) {
        this.in_group = in_group;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * status 0 pending, 1 approved, 2 refused.
     */
    public static class Application {
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
