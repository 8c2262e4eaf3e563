package com.velravo.lrls.model;

public class FaqInfo {
}
