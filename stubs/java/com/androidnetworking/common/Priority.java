package com.androidnetworking.common;

/** Stand-in for the Fast Android Networking library: a request's priority. */
public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
