package org.pelrador.torch;

public class ShowLocation {

    public String title;
    public String location;
    public String starRating;
    public String imageUrl;

}
