/*
 * Holds a chef review: rating, review time, description, name and photo. An empty review time
 * becomes the current time, and getReviewDate prints it with the shared AppState formatter. The
 * default photo path becomes an empty string, and getShortDescription cuts long descriptions to a
 * fixed limit.
 */
package com.soldazo.soldazo.booking;

import com.soldazo.soldazo.util.AppState;

import org.joda.time.DateTime;

public class Chef {
    private final int rating;
    private final DateTime reviewedAt;
    private final String description, name, photo;
    private final int descriptionLimit = 100;

    public Chef(int rating, String reviewedAt, String description, String name, String photo) {
        this.rating = rating;
        // A non-empty string is parsed by Joda's DateTime constructor, which expects ISO 8601 text
        // and throws on anything else.
        if (!reviewedAt.equals("")) {
            this.reviewedAt = new DateTime(reviewedAt);
        } else {
            this.reviewedAt = new DateTime();
        }
        this.description = description;
        this.name = name;

        /*
         * Resize the chef photo
         */
        if (!photo.equals("/images/chef.png")) {
            // The same value of 100 used for descriptions is passed to AppState.echo along with
            // the photo path.
            this.photo = AppState.echo(photo, descriptionLimit);
        } else {
            this.photo = "";
        }
    }

    public String getReviewDate() {
        return AppState.DATE_FORMATTER.print(reviewedAt);
    }

    public String getDescription() {
        return description;
    }

    public int getRating() {
        return rating;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getShortDescription() {
        // For example, a 150-character description returns its first 100 characters plus "...",
        // 103 characters in all.
        if (description.length() <= descriptionLimit) {
            return description;
        } else {
            return description.substring(0, descriptionLimit) + "...";
        }
    }
}
