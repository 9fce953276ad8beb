package com.valnoro.android.watchdoxapi.json.parser;

public class DocumentAnnotationParser {
}
