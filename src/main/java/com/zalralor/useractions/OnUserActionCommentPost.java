/*
 * Callback given the body of a comment once it is posted.
 */
package com.zalralor.useractions;

public interface OnUserActionCommentPost {
	void onCommentPostedSuccessfully(String commentBody);
}
