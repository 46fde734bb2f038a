/*
 * Implements the social image manager's image callback for an avatar view.
 */
package com.solvidor.timetocall.ui;

import app.groups.SocialImageManager;

public final class AvatarViewBinder implements SocialImageManager.ImageCallback {
    public AvatarViewBinder(AvatarView avatarView) {
    }
}
