/*
 * Holds nine clickable-asset flags, all false by default and set only through Builder; All turns
 * every flag on. Each add method sets one flag and returns the builder for chaining. build returns
 * the very instance the builder has been filling, so add calls made after build still change that
 * area.
 */
package com.tornerel.ads.core.api.ad.nativead.layout;

/**
 * Which asset views of a native ad are clickable. The media view is not among them: adapters
 * register it with the network themselves.
 * <p>
 * {@link #All()} makes every asset clickable; {@link #Builder()} picks some, e.g.
 * {@code InteractiveArea.Builder().addCallToAction().addIconLayout().build()}.
 */
public class InteractiveArea {
    private boolean mTitle;
    private boolean mBody;
    private boolean mAdvertiser;
    private boolean mCallToAction;
    private boolean mIconLayout;
    private boolean mStore;
    private boolean mPrice;
    private boolean mRatingTextView;
    private boolean mRatingBar;

    public static InteractiveArea All() {
        return Builder().addTitle().addBody().addAdvertiser().addCallToAction().addIconLayout()
                .addStore().addPrice().addRatingTextView().addRatingBar().build();
    }

    public static Builder Builder() {
        return new Builder();
    }

    /**
     * Private, so instances come only from Builder.
     */
    private InteractiveArea() {
    }

    public boolean hasTitle() {
        return mTitle;
    }

    public boolean hasBody() {
        return mBody;
    }

    public boolean hasAdvertiser() {
        return mAdvertiser;
    }

    public boolean hasCallToAction() {
        return mCallToAction;
    }

    public boolean hasIconLayout() {
        return mIconLayout;
    }

    public boolean hasStore() {
        return mStore;
    }

    public boolean hasPrice() {
        return mPrice;
    }

    public boolean hasRatingTextView() {
        return mRatingTextView;
    }

    public boolean hasRatingBar() {
        return mRatingBar;
    }

    public static class Builder {
        private final InteractiveArea mArea = new InteractiveArea();

        /**
         * Protected, so only this package or a subclass can call it; other code uses
         * InteractiveArea.Builder().
         */
        protected Builder() {
        }

        public Builder addTitle() {
            mArea.mTitle = true;
            return this;
        }

        public Builder addBody() {
            mArea.mBody = true;
            return this;
        }

        public Builder addAdvertiser() {
            mArea.mAdvertiser = true;
            return this;
        }

        public Builder addCallToAction() {
            mArea.mCallToAction = true;
            return this;
        }

        public Builder addIconLayout() {
            mArea.mIconLayout = true;
            return this;
        }

        public Builder addStore() {
            mArea.mStore = true;
            return this;
        }

        public Builder addPrice() {
            mArea.mPrice = true;
            return this;
        }

        public Builder addRatingTextView() {
            mArea.mRatingTextView = true;
            return this;
        }

        public Builder addRatingBar() {
            mArea.mRatingBar = true;
            return this;
        }

        /**
         * Calling build twice returns the same object. An area built with no adds answers false
         * from every has method.
         */
        public InteractiveArea build() {
            return mArea;
        }
    }
}
