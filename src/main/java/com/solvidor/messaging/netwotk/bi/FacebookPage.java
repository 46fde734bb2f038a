package com.solvidor.messaging.netwotk.bi;

import ac.c_2;

/**
 * Mutable; equals and hashCode compare both pageName and id.
 */
@lombok.NoArgsConstructor
@lombok.AllArgsConstructor
@lombok.Data
public class FacebookPage {

    @c_2("page_name")
    private String pageName;

    @c_2("id")
    private String id;

}
