package com.soldazo.soldazo.booking;

public class ChefProfile
{
    private String name;
    private String email;
    private String bio;
    private String city;
    private String imageUrl;
    private String phone;
    private String address;
    private Boolean verified;
    private String sessionToken = null;
    public String getName()
    {
        return name;
    }

    // the signed-in user: name holds the uid, bio the mobile, city the email, email the display name (AppState.loadProfile)
    public String getUserId() { return name; }
    public String getId() { return name; }
    public String getMobile() { return bio; }
    public String getUsername() { return email; }

    public void setVerified(Boolean b)
    {
        verified = b;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getBio()
    {
        return bio;
    }

    public void setBio(String bio)
    {
        this.bio = bio;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public Boolean getVerified()
    {
        if (verified == null) return false;
        return verified;
    }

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
        if (imageUrl == null) return "";
        return imageUrl;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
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
