/*
 * Movie model whose favourite flag is kept in a field of this subclass, with the inherited
 * accessors overridden to read and write it.
 */
package com.example.moviewitcher.models;

public class SearchMovieModel extends MovieModel {

    private boolean userFav;

    @Override
    public boolean isUserFav() {
        return userFav;
    }

    @Override
    public void setUserFav(boolean userFav) {
        this.userFav = userFav;
    }
}
