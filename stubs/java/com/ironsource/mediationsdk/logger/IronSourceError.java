// Stand-in for the IronSource ad SDK's error report.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
