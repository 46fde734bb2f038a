package com.solvidor.messaging.netwotk.bi;

import ac.c_2;

@lombok.AllArgsConstructor
@lombok.NoArgsConstructor
@lombok.Data
@lombok.Builder
public class TelneLixData {
    
    @c_2("auto_attendant_id")
    private String autoAttendantId;
    
    @c_2("auto_attendant_name")
    private String autoAttendantName;
    
    /**
     * Arrays are kept as given, so getters, setters and callers all share the same array.
     */
    @c_2("dids")
    private String[] dids;
    
    @c_2("facebook_pages")
    private FacebookPage[] facebookPages;

    /**
     * Stays true when a builder never sets it.
     */
    @lombok.Builder.Default
    @c_2("can_delete_messages")
    private boolean canDeleteMessages = true;
}
