// Stand-in for the Juphoon cloud SDK's media channel participant (com.juphoon.cloud.JCMediaChannelParticipant).
package com.juphoon.cloud;

public class JCMediaChannelParticipant {
    public static class ChangeParam {
    }
}
