/*
 * Gson-exposed description of a group; Lombok @Data supplies its accessors, equals, hashCode and
 * toString.
 */
package com.solvidor.messaging.proxies.data;

import com.google.gson.annotations.Expose;

import com.solvidor.messaging.netwotk.pandora.PresignedUrl;

import java.io.Serializable;

import lombok.Data;

@Data
public class GroupJsonData implements Serializable {

    @Expose
    private String groupId = "";

    @Expose
    private String name;

    @Expose
    private String description;

    /**
     * Starts as an empty array rather than null, so callers can iterate without a null check.
     */
    @Expose
    private ContactDetailsGroup[] members = new ContactDetailsGroup[0];

    @Expose
    private PresignedUrl presignedUrl;

    public void setAvatarDetails(String url, long id, String version) {
        presignedUrl = new PresignedUrl(url, id, version);
    }
}
