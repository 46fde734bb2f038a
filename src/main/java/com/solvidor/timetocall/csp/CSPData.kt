/*
 * Holds one record made of an id, logos, links, icons and mentions. Every field is nullable and is
 * tagged by c_2 with a string equal to its own name.
 */
package com.solvidor.timetocall.csp

import ed.c_2
import model.CSPIcons
import model.CSPLinks
import model.CSPLogos
import model.CSPMentions

data class CSPData(
    @field:c_2("id") val id: String?,
    @field:c_2("logos") val logos: CSPLogos?,
    @field:c_2("links") val links: CSPLinks?,
    @field:c_2("icons") val icons: CSPIcons?,
    @field:c_2("mentions") val mentions: CSPMentions?,
)
