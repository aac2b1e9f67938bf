package com.beldetix.models;

parcelable AccountInfo;
