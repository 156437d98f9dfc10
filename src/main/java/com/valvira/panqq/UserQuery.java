package com.valvira.panqq;

/** Query passed to adminUserClient.searUser. */
public class UserQuery {
}
