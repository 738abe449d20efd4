/*
 * Plain data record for a saved recipe with image, title, time, link, materials and author.
 */
package com.evrodor.module.base.api.response.result;

public class FavoriteRecipe {
    public long recipeId;
    public String imgUrl;
    public String title;
    public String createTime;
    public String detailUrl;
    public String materials;
    public String author;
}
