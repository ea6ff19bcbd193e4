/*
 * Holds one chef's account and profile details, filled in through setters and read back through
 * getters. A few getters and setters change values on the way through, so callers can rely on a
 * non-null verified flag and a non-null image URL. The session token starts out null, and
 * hasSessionToken reports whether one has been set.
 */
package com.soldazo.soldazo.booking;

public class ChefProfile
{
    private String userId;
    private String username;
    private String mobile;
    private String email;
    private String imageUrl;
    private String phone;
    private String about;
    private Boolean verified;
    /**
     * Null until setSessionToken runs; hasSessionToken tests exactly this null.
     */
    private String sessionToken = null;
    public String getUserId()
    {
        return userId;
    }

    public void setVerified(Boolean b)
    {
        verified = b;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getMobile()
    {
        return mobile;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * An unset flag reads as false, so callers get a plain true or false and never null.
     */
    public Boolean getVerified()
    {
        if (verified == null) return false;
        return verified;
    }

    /**
     * The path "/images/chef.png" is stored as an empty string, so after passing that path
     * getImageUrl returns "", the same as when no image was set.
     */
    public void setImageUrl(String imageUrl)
    {
        if (imageUrl.equals("/images/chef.png"))
        {
            this.imageUrl = "";
        } else
        {
            this.imageUrl = imageUrl;
        }
    }

    public String getImageUrl()
    {
        // Null is returned as "", matching what setImageUrl stores for the chef.png path.
        if (imageUrl == null) return "";
        return imageUrl;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getAbout()
    {
        return about;
    }

    public void setAbout(String about)
    {
        this.about = about;
    }

    public String getSessionToken()
    {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken)
    {
        this.sessionToken = sessionToken;
    }

    public boolean hasSessionToken()
    {
        return sessionToken != null;
    }

}
