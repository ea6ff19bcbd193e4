package com.soldazo.soldazo.booking;

import com.soldazo.soldazo.util.AppState;

import org.joda.time.DateTime;

public class Chef {
    private final int id;
    private final DateTime joinedAt;
    private final String description, name, photo;
    private final int descriptionLimit = 100;

    public Chef(int id, String joinedAt, String description, String name, String photo) {
        this.id = id;
        if (!joinedAt.equals("")) {
            this.joinedAt = new DateTime(joinedAt);
        } else {
            this.joinedAt = new DateTime();
        }
        this.description = description;
        this.name = name;

        /*
         * Resize the chef photo
         */
        if (!photo.equals("/images/chef.png")) {
            this.photo = AppState.echo(photo, descriptionLimit);
        } else {
            this.photo = "";
        }
    }

    public String getJoinedDate() {
        return AppState.DATE_FORMATTER.print(joinedAt);
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getShortDescription() {
        if (description.length() <= descriptionLimit) {
            return description;
        } else {
            return description.substring(0, descriptionLimit) + "...";
        }
    }
}
