/*
 * Holds an optional manually entered computer address.
 */
package com.limelight.nvstream.http;

public class ComputerDetails {
    public AddressTuple manualAddress;

    public static class AddressTuple {
        public String address;
    }
}
