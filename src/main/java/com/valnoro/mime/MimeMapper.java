package com.valnoro.mime;

public class MimeMapper {
}
