/*
 * Mutable holder for one grid entry: a name, a drawable resource name, a count and an active flag,
 * with plain getters and setters and no checks.
 */
package com.telreno.ww.smartfoodscale.ThirdPartyLogin;

public class ThirdPartyLoginObject {
    private String name;
    /**
     * ThirdPartyLoginAdapter resolves this as a drawable name, not a file path.
     */
    private String image;
    private int count;
    /**
     * A boxed Boolean, so it may hold null.
     */
    private Boolean isActive;

    public ThirdPartyLoginObject(String name, String image, int count, Boolean isActive) {
        this.name = name;
        this.image = image;
        this.count = count;
        this.isActive = isActive;
    }

    public Boolean getActive() {
        return isActive;
    }

    public int getCount() {
        return count;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }
}
