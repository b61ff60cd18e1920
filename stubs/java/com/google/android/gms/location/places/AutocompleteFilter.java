package com.google.android.gms.location.places;

/**
 * Stands in for the legacy Places AutocompleteFilter (play-services-places, not served): the place
 * type the search is limited to.
 */
public class AutocompleteFilter {

    final int typeFilter;

    AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public static class Builder {
        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
