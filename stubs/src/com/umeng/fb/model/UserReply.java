// Stand-in for Umeng feedback's UserReply (com.umeng.fb.model): a reply written by the user; sent tells
// whether the backend has it.
package com.umeng.fb.model;

import java.util.Date;

public class UserReply extends Reply {

	boolean sent;

	UserReply(String content, Date datetime, boolean sent) {
		this.content = content;
		this.datetime = datetime;
		this.sent = sent;
	}
}
