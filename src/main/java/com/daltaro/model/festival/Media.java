/*
 * Wraps a list of Asset objects as its only field, marked @ClassInvariant. Instances come from the
 * no-argument constructor plus setAssets, or from Media.Builder, whose build() passes the new
 * object to AppUtils.checkClassInvariants while buildWithoutValidation() does not.
 */
package com.daltaro.model.festival;

import com.daltaro.AppUtils;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.Entity;

import java.util.LinkedList;
import java.util.List;

public class Media extends Entity {
    private static final long serialVersionUID = 7523945031900267319L;
    @ClassInvariant
    List<Asset> assets;

    public Media() {
        super();
    }

    /**
     * Takes the builder's list by reference, so the Media and the builder share one list instance.
     */
    private Media(Builder builder) {
        this.assets = builder.assets;
    }

    /**
     * Package-private, so only code in this package can read the list; setAssets is public.
     */
    List<Asset> getAssets() {
        return this.assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    @Override
    public String toString() {
        return "Media{" +
                "assets=" + assets +
                '}';
    }

    public static class Builder extends FestivalBuilder<Media> {
        List<Asset> assets;

        /**
         * Creates a LinkedList on the first call and appends on later ones, so asset(a).asset(b)
         * yields [a, b]. After assets(list), further asset calls append to the caller's list
         * itself.
         */
        public Builder asset(Asset asset) {
            if (assets == null) {
                assets = new LinkedList<Asset>();
            }
            assets.add(asset);
            return this;
        }

        public Builder assets(List<Asset> assets) {
            this.assets = assets;
            return this;
        }

        public Media build() {
            return AppUtils.checkClassInvariants(new Media(this));
        }

        public Media buildWithoutValidation() {
            return new Media(this);
        }

        public Media emptyBuild() {
            return new Media();
        }
    }
}
