package com.zenvilor.micro.service;

class Placeholder {
}
