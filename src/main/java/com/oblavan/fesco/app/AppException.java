package com.oblavan.fesco.app;

/**
 * 应用异常
 */
public class AppException extends Exception {
}
