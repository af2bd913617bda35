/*
 * Lists three reporting interaction modes; package-private, so visible only within this package.
 */
package com.prinotix.tools.app2sd.report;

enum ReportingInteractionMode {

	SILENT, NOTIFICATION, TOAST;

}
