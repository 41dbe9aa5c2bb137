/*
 * Stand-in for com.unity3d.mediation.InitializationConfiguration of the Unity Mediation SDK.
 * This is a stand-in: it carries the listener that UnityMediation.initialize calls.
 */
package com.unity3d.mediation;

public class InitializationConfiguration {

    private final IInitializationListener initializationListener;

    private InitializationConfiguration(IInitializationListener initializationListener) {
        this.initializationListener = initializationListener;
    }

    public static Builder builder() {
        return new Builder();
    }

    IInitializationListener getInitializationListener() {
        return initializationListener;
    }

    public static class Builder {

        private IInitializationListener initializationListener;

        Builder() {
        }

        /**
         * The game id is not used: there is no ad service to register with.
         */
        public Builder setGameId(String gameId) {
            return this;
        }

        public Builder setInitializationListener(IInitializationListener listener) {
            this.initializationListener = listener;
            return this;
        }

        public InitializationConfiguration build() {
            return new InitializationConfiguration(initializationListener);
        }
    }
}
