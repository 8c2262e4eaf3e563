package com.velravo.lrls.activity; public class MyMessageActivity extends android.app.Activity {}
