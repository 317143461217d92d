/*
 * Stores this kind of statistics event in its own table, ldd_event, with Event's columns only.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ldd_event")
public class LddEvent extends Event {
}
