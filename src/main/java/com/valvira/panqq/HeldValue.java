package com.valvira.panqq;

/** Value kept by an ObjectHolder. */
public class HeldValue {
}
