/*
 * Carries metadata read from one HTML page: title, meta description and the html lang value, each
 * stored as given and possibly null or empty. toString prints all five fields for logging.
 */
package com.zalteria.httpredirectiontrace.model;

import androidx.annotation.NonNull;

/**
 * Web page meta data model.
 *
 */
public class WebPageInfo {

    private String title;
    private String description;
    private String charset;
    private String language;
    private String canonicalUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @NonNull
    @Override
    public String toString() {
        return "WebPageInfo{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", charset='" + charset + '\'' +
                ", language='" + language + '\'' +
                ", canonicalURL='" + canonicalUrl + '\'' +
                '}';
    }
}
