/*
 * Message count response; total reads 0 when unset.
 */
package com.norvara.user.model.response;

public class MsgCountResModel extends ResModel {
    public CountModel data;

    public class CountModel {
        public int total;
    }
}
