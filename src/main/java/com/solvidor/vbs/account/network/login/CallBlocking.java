/*
 * Each rule is sent as the body of UCaaSAccountNetworkAPI.blockNumber, sent as an array by
 * unblockNumber, and also held in Extensions.getCallBlocking. It is built with the full
 * constructor, or with the no-arg constructor followed by setters. equals and hashCode cover every
 * field and compare extensions element by element, so rules with identical contents match in lists
 * and hash collections.
 */
package com.solvidor.vbs.account.network.login;

import java.util.Arrays;

/**
 * Request body to block or unblock a number.
 */
public class CallBlocking {

  /**
   * Blocked number for which CallBlocking entry is added.
   */
  private String number;

  /**
   * Type of entry.
   */
  private String type;

  /**
   * Call Direction.
   */
  private String direction;

  /**
   * User comments about CallBlocking entry.
   */
  private String comments;

  /**
   * Specifies whether CallBlocking entry is active or not.
   */
  private Boolean active;

  /**
   * International property set on the entry.
   */
  private Boolean international;

  /**
   * Owner of CallBlocking entry.
   */
  private String owner;

  /**
   * Compared element by element in equals and hashCode, but stored and returned by reference.
   */
  private int[] extensions;

  /**
   * Leaves every field null so that setters or a deserializer can fill them.
   */
  public CallBlocking() {
  }

  /**
   * The primitive booleans are boxed into the Boolean fields, so an object built here never has a
   * null active or international. The argument order differs from the field order, with owner and
   * comments before extensions and isActive last.
   */
  public CallBlocking(String number, String type, String direction,
      boolean isInternational, String owner, String comments,
      int[] extensions, boolean isActive) {
    this.number = number;
    this.type = type;
    this.direction = direction;
    this.international = isInternational;
    this.owner = owner;
    this.comments = comments;
    this.extensions = extensions;
    this.active = isActive;

  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CallBlocking that = (CallBlocking) o;

    // Each reference field is compared null-safely: two nulls match, while a null and a non-null
    // do not.
    if (number != null ? !number.equals(that.number) : that.number != null)
      return false;
    if (type != null ? !type.equals(that.type) : that.type != null)
      return false;
    if (direction != null ? !direction.equals(that.direction) : that.direction != null)
      return false;
    if (comments != null ? !comments.equals(that.comments) : that.comments != null)
      return false;
    if (active != null ? !active.equals(that.active) : that.active != null)
      return false;
    if (international != null ? !international.equals(that.international) : that.international != null)
      return false;
    if (owner != null ? !owner.equals(that.owner) : that.owner != null)
      return false;
    // Arrays.equals treats two null arrays as equal and otherwise compares length and each
    // element, so {100, 101} equals a separate {100, 101} array.
    return Arrays.equals(extensions, that.extensions);

  }

  public Boolean getActive() {
    return active;
  }

  public String getComments() {
    return comments;
  }

  public String getDirection() {
    return direction;
  }

  public int[] getExtensions() {
    return extensions;
  }

  public Boolean getInternational() {
    return international;
  }

  public String getNumber() {
    return number;
  }

  public String getOwner() {
    return owner;
  }

  public String getType() {
    return type;
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, in the same order, so the hash stays consistent with it.
    // Each null adds 0 and each step multiplies by 31, so a rule with every field null and null
    // extensions hashes to 0.
    int result = number != null ? number.hashCode() : 0;
    result = 31 * result + (type != null ? type.hashCode() : 0);
    result = 31 * result + (direction != null ? direction.hashCode() : 0);
    result = 31 * result + (comments != null ? comments.hashCode() : 0);
    result = 31 * result + (active != null ? active.hashCode() : 0);
    result = 31 * result + (international != null ? international.hashCode() : 0);
    result = 31 * result + (owner != null ? owner.hashCode() : 0);
    result = 31 * result + Arrays.hashCode(extensions);
    return result;
  }

  public void setActive(Boolean active) {
    this.active = active;
  }

  public void setComments(String comments) {
    this.comments = comments;
  }

  public void setDirection(String direction) {
    this.direction = direction;
  }

  public void setExtensions(
      int[] extensions) {
    this.extensions = extensions;
  }

  public void setInternational(Boolean international) {
    this.international = international;
  }

  public void setNumber(String number) {
    this.number = number;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public void setType(String type) {
    this.type = type;
  }

  @Override
  public String toString() {
    return "CallBlocking{" +
        "number='" + number + '\'' +
        ", type='" + type + '\'' +
        ", direction='" + direction + '\'' +
        ", comments='" + comments + '\'' +
        ", active=" + active +
        ", international=" + international +
        ", owner='" + owner + '\'' +
        ", extensions=" + Arrays.toString(extensions) +
        '}';
  }

}
