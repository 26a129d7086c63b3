/*
 * Describes one header row among Item values, with a title and a summary as plain mutable text. A
 * random UUID fixed at construction is its identity. Equality and hash use that uid alone, so two
 * headers with the same text are still distinct.
 */
package com.zalteria.httpredirectiontrace.model;

import androidx.annotation.NonNull;

import java.util.Objects;
import java.util.UUID;

/**
 * List header with a title and a summary.
 *
 */
public class HeaderModel implements Item {

    private String uid;
    private String title;
    private String summary;

    public HeaderModel() {
        // Each instance gets a fresh random UUID, so uid is never null and differs between
        // objects.
        uid = UUID.randomUUID().toString();
    }

    @Override
    public int getType() {
        // Constant type code that sets headers apart from HttpTraceModel, which returns 102.
        return 101;
    }

    @Override
    public String getUid() {
        return uid;
    }


    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof HeaderModel) {
            return Objects.equals(uid, ((HeaderModel) obj).uid);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid);
    }

    @NonNull
    @Override
    public String toString() {
        return "HeaderModel{" +
                "uid='" + uid + '\'' +
                ", title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                '}';
    }
}
