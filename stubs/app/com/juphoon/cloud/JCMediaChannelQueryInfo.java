// Stand-in for the Juphoon cloud SDK's media channel query answer (com.juphoon.cloud.JCMediaChannelQueryInfo).
package com.juphoon.cloud;

public class JCMediaChannelQueryInfo {
}
